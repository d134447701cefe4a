/*
 * Pairs an image URL with a note string; it has no thumbnail field, unlike ImageResult.
 */
package teldevel.com.booklet.entities.common;

public class ImageNote {
    public String Url;
    public String Note;
}
