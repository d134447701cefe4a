/*
 * Plain holder for a single public message string; it has no methods or behavior.
 */
package teldevel.com.booklet.entities;

public class ErrorResponse {
    public String message;
}
