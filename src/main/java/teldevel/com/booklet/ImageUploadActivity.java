/*
 * Lets the user take a camera photo or pick a gallery image, previews it and uploads it with a
 * comment as an attachment of a project, task or report. The "EntityId" and "AttachmentType"
 * intent extras choose the target. onCreate opens the source picker through selectUploadedImage
 * unless a saved camera Uri is restored. The chosen source returns to onActivityResult, which
 * decodes the picture into uploadedImage and straightens camera shots by their EXIF tag.
 * uploadImage, a click handler, compresses and sends that bitmap. On success it returns the
 * attachment to the caller and finishes. mImageUri is kept across recreation so a camera result
 * can still find its file.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.enums.AttachmentTypes;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.helpers.GenericApplicationHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.ui.activities.BaseActivity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ImageUploadActivity extends BaseActivity {

    EditText txtComments;
    /**
     * File Uri the camera app writes into. It is set in getImageFromCamera before launch and read
     * back in onActivityResult.
     */
    private Uri mImageUri;
    /**
     * Stays null until a result is decoded. uploadImage checks it to decide between sending and
     * reopening the picker.
     */
    Bitmap uploadedImage=null;
    ImageView imgUploadedImage;
    /**
     * Request codes tell the two results apart in onActivityResult: 1888 for the camera and 1 for
     * the gallery.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static int RESULT_LOAD_IMG = 1;
    private Object selectedImage;
    String comment;
    protected AttachmentTypes mAttachmentType;
    protected MaterialDialog mProgressDialog=null;
    public int mEntityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);
        imgUploadedImage=(ImageView)findViewById(R.id.uploadImage);
        txtComments=(EditText)findViewById(R.id.txtImageComment);
        // A recreated screen still waiting for its camera capture gets the Uri back and does not
        // ask for a source again.
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("ImageUri");
        if (mImageUri == null)
            selectUploadedImage();
        // Id of the entity the image is attached to. It is 0 when the extra is missing.
        mEntityId=getIntent().getIntExtra("EntityId",0);
        // Null when the extra is missing. In that case none of the three upload branches in
        // uploadImage matches.
        mAttachmentType =(AttachmentTypes) getIntent().getSerializableExtra("AttachmentType");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so a camera result that arrives after recreation still has its
        // target file.
        outState.putParcelable("ImageUri", mImageUri);
    }

    /**
     * Item 0 of the source list starts the camera and any other item starts the gallery.
     * Cancelling the dialog finishes the activity without setting a result.
     */
    public void selectUploadedImage()
    {
        new MaterialDialog.Builder(this)
                .title(R.string.image_upload)
                .items(R.array.image_source_select)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if( which== 0)
                            getImageFromCamera();
                        else
                            getImageFromGallery();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .show();
    }

    private void getImageFromCamera()
    {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = null;
        try
        {
             // Only the unique path of this file is wanted. The empty file is deleted before the
             // camera app is asked to write there.
             photo = this.createTemporaryFile("picture", ".jpg");
            photo.delete();
        }
        catch(Exception e)
        {
            // If the temp file cannot be made, a toast is shown and mImageUri keeps its previous
            // value, so no camera is started.
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The camera result carries no image Uri here, so the target is kept in the field for
        // onActivityResult.
        mImageUri = Uri.fromFile(photo);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);

    }

    /**
     * Builds a unique file in a hidden ".temp" folder under the external storage root.
     * createTempFile puts random characters between prefix and suffix, as in "picture" + digits +
     * ".jpg". The mkdir result is not checked; if the folder still cannot be used, createTempFile
     * throws and the caller handles it.
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir= Environment.getExternalStorageDirectory();
        tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
        if(!tempDir.exists())
        {
            tempDir.mkdir();
        }
        return File.createTempFile(part, ext, tempDir);
    }
    private void getImageFromGallery()
    {
        // The picked image's content Uri comes back in the result intent's data.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    /**
     * The gallery branch needs a non-null result intent. The camera branch ignores it and reads
     * mImageUri instead. Any other mix, such as a cancelled pick, only shows youNeedToSelectImage
     * and leaves the screen open with whatever image it had.
     */
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // When an Image is picked
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
                    && null != data) {

                uploadedImage=GenericApplicationHelper.getBitmap(getContentResolver(), data.getData());
                imgUploadedImage.setImageBitmap(uploadedImage);
                // The title now asks for a comment, since an image is ready.
                setTitle(R.string.title_activity_image_upload_add_comment);
            }
            else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                // Tells observers registered on this Uri that its content changed.
                this.getContentResolver().notifyChange(mImageUri, null);

                ContentResolver cr = this.getContentResolver();
                try
                {
                    // Used when the tag is absent.
                    int orientation = ExifInterface.ORIENTATION_NORMAL;


                        // mImageUri is a file Uri, so getPath yields the file-system path that
                        // ExifInterface needs.
                        ExifInterface exif = new ExifInterface(
                                mImageUri.getPath());
                         orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    uploadedImage=GenericApplicationHelper.getBitmap(cr, mImageUri);

                    // Only 90, 180 and 270 degree tags are corrected. Every other orientation
                    // value leaves the bitmap as decoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            uploadedImage = GenericApplicationHelper.rotateBitmap(uploadedImage, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            uploadedImage = GenericApplicationHelper.rotateBitmap(uploadedImage, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            uploadedImage = GenericApplicationHelper.rotateBitmap(uploadedImage, 270);
                            break;
                    }

                    imgUploadedImage.setImageBitmap(uploadedImage);
                    setTitle(R.string.title_activity_image_upload_add_comment);

                }
                catch (Exception e)
                {
                    // An EXIF or decode failure lands here: the preview is not updated.
                    // uploadedImage may still hold an earlier or unrotated bitmap, depending on
                    // where the throw happened.
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                Toast.makeText(this, R.string.youNeedToSelectImage,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.somethingWentWrong,
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads the MediaStore DATA column of the first row for the Uri. managedQuery ties the cursor
     * to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery( contentUri,
                proj, // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * Uploads the image set by onActivityResult. Without one, the source picker opens again.
     */
    public void uploadImage(View view)
    {
        if (uploadedImage == null) {
            selectUploadedImage();
            return;
        }
        comment=txtComments.getText().toString();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 25 of 100 gives a much smaller upload body at the cost of JPEG detail.
        uploadedImage.compress(Bitmap.CompressFormat.JPEG, 25, out);
        final byte[] bytes = out.toByteArray();
        TypedByteArray typedByteArray = new TypedByteArray("image/*", bytes) {
            @Override
            public String fileName() {
                return "img.jpg";
            }
        };

        try {

            mProgressDialog=new MaterialDialog.Builder(ImageUploadActivity.this)
                    .title(R.string.SavingData)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .build();
            // Kept in a field so the async callbacks can close it.
            mProgressDialog.show();

           // The three branches differ only in the endpoint called. Each callback handles success
           // and failure the same way.
           if( mAttachmentType==AttachmentTypes.PROJECT) {
               // On success the dialog is closed and the returned attachment goes back under
               // "Attachment" with Constants.RESULT_IMAGE_ADDED before the screen finishes.
               APIHandler.getImageUploadApiInterfaceWithToken().uploadProjectImages(typedByteArray, mEntityId, comment, new retrofit.Callback<ProjectAttachementView>() {
                   @Override
                   public void success(final ProjectAttachementView attachment, Response response) {
                       // The isShowing check skips a dismiss on a dialog that is already closed.
                       if (mProgressDialog != null && mProgressDialog.isShowing())
                           mProgressDialog.dismiss();

                       final Intent resultIntent = new Intent();
                       resultIntent.putExtra("Attachment", attachment);

                       setResult(Constants.RESULT_IMAGE_ADDED, resultIntent);
                       finish();
                   }

                   @Override
                   public void failure(RetrofitError error) {
                       // On failure the progress dialog closes and the error shows. The activity and
                       // the chosen image stay, so the user can press upload again.
                       if (mProgressDialog != null && mProgressDialog.isShowing())
                           mProgressDialog.dismiss();
                       DialogsHelper.showErrorDialog(ImageUploadActivity.this);
                   }
               });
           }else if( mAttachmentType==AttachmentTypes.TASK){
               // Same flow as the project branch, posted to the task endpoint.
               APIHandler.getImageUploadApiInterfaceWithToken().uploadTaskImages(typedByteArray, mEntityId, comment, new retrofit.Callback<ProjectAttachementView>() {
                   @Override
                   public void success(final ProjectAttachementView attachment, Response response) {
                       if (mProgressDialog != null && mProgressDialog.isShowing())
                           mProgressDialog.dismiss();

                       final Intent resultIntent = new Intent();
                       resultIntent.putExtra("Attachment", attachment);

                       setResult(Constants.RESULT_IMAGE_ADDED, resultIntent);
                       finish();
                   }

                   @Override
                   public void failure(RetrofitError error) {
                       if (mProgressDialog != null && mProgressDialog.isShowing())
                           mProgressDialog.dismiss();
                       DialogsHelper.showErrorDialog(ImageUploadActivity.this);
                   }
               });
           }else if( mAttachmentType==AttachmentTypes.REPORT) {
               // Same flow again, posted to the report endpoint.
               APIHandler.getImageUploadApiInterfaceWithToken().uploadReportImage(typedByteArray, mEntityId, comment, new retrofit.Callback<ProjectAttachementView>() {
                   @Override
                   public void success(final ProjectAttachementView attachment, Response response) {
                       if (mProgressDialog != null && mProgressDialog.isShowing())
                           mProgressDialog.dismiss();

                       final Intent resultIntent = new Intent();
                       resultIntent.putExtra("Attachment", attachment);

                       setResult(Constants.RESULT_IMAGE_ADDED, resultIntent);
                       finish();
                   }

                   @Override
                   public void failure(RetrofitError error) {
                       if (mProgressDialog != null && mProgressDialog.isShowing())
                           mProgressDialog.dismiss();
                       DialogsHelper.showErrorDialog(ImageUploadActivity.this);
                   }
               });
           }
        }
        catch (Exception e)
        {
        }
    }
}
