/*
 * Holds the badge count read from a notification view response.
 */
package teldevel.com.booklet.entities.responses;

public class NotificationViewResponse {
    public int badge;
}
