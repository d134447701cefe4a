/*
 * Holds the message text read from an error response body.
 */
package teldevel.com.booklet.entities.responses;

public class GenericError {
    public String message;
}
