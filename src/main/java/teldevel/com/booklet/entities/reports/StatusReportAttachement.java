/*
 * Describes one report attachment by its note, full URL and thumbnail URL.
 */
package teldevel.com.booklet.entities.reports;

import java.io.Serializable;

public class StatusReportAttachement implements Serializable {
    public String Note;
    public String Url;
    public String ThumbUrl;
}
