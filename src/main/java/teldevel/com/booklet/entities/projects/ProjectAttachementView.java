/*
 * Serializable attachment reference holding a URL, a thumbnail URL and a note.
 */
package teldevel.com.booklet.entities.projects;

import java.io.Serializable;

public class ProjectAttachementView implements Serializable {
    public String Url;
    public String ThumbUrl;
    public String Note;

    /**
     * Sets only Url and Note, so ThumbUrl stays null.
     */
    public ProjectAttachementView(String url, String note) {
        Url = url;
        Note = note;
    }


}
