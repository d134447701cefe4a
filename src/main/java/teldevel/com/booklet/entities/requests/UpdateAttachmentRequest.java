/*
 * Base for attachment update requests; each subclass fills Images with one entry built from a URL
 * and a note.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;

import java.util.ArrayList;

public class UpdateAttachmentRequest {
    protected ArrayList<ProjectAttachementView> Images;
}
