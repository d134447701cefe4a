/*
 * Serializable image entry holding a URL, a thumbnail URL and a note, with no logic.
 */
package teldevel.com.booklet.entities.common;

import java.io.Serializable;

public class ImageResult implements Serializable {
    public String Url;
    public String ThumbUrl;
    public String Note;
}
