/*
 * Request that deletes an attachment by URL; Gson writes Type as its annotated number.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.enums.AttachmentTypes;

public class DeleteAttachmentRequest {
    public String Url;
    public AttachmentTypes Type;
}
