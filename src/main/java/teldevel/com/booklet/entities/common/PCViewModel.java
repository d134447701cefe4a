/*
 * Serializable pair of an id and a full name; ProjectSaveModel keeps only the Id from each.
 */
package teldevel.com.booklet.entities.common;

import java.io.Serializable;

public class PCViewModel implements Serializable {
    public int Id;
    public String FullName;
}
