/*
 * Shows a swipeable, zoomable gallery of attachment images passed in through the hosting
 * activity's intent, and lets the user delete an image or edit its note on the server.
 * onCreateView reads the intent extras, builds the inner pager adapter over the same attachment
 * list the fragment keeps, and reports the shown page to the activity through
 * OnImageViewerFragmentInteraction. The delete and edit menu actions confirm through dialogs, call
 * the image API, and only after a successful answer change the shared list, refresh the pager and
 * return the whole updated list as the activity result. A single progress-dialog field is shared
 * by both actions.
 */
package teldevel.com.booklet.ui.fragments;

import teldevel.com.booklet.ProjectBookletApp;
import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.requests.DeleteAttachmentRequest;
import teldevel.com.booklet.entities.requests.UpdateAttachmentRequest;
import teldevel.com.booklet.entities.requests.UpdateProjectAttachmentRequest;
import teldevel.com.booklet.entities.requests.UpdateReportAttachmentRequest;
import teldevel.com.booklet.entities.requests.UpdateTaskAttachmentRequest;
import teldevel.com.booklet.enums.AttachmentTypes;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageViewerFragment extends Fragment {
    public ImageViewerFragment() {
    }

    /**
     * Pager whose current item decides which image the delete and edit actions act on.
     */
    protected ViewPager mViewPager;
    protected PagerAdapter mAdapter;
    protected OnImageViewerFragmentInteraction mListener;
    /**
     * List of shown attachments; the adapter holds this same reference, so removals here change
     * the adapter's count too.
     */
    protected ArrayList<ProjectAttachementView> mAttachments;
    /**
     * Zero-based index of the page to open first, taken from the intent.
     */
    protected int mSelectedImageIndex;
    /**
     * Id of the owning entity, sent with note updates.
     */
    protected int mEntityId;
    /**
     * Progress dialog of the running request, replaced each time delete or edit starts and
     * dismissed by either callback.
     */
    protected MaterialDialog mProgressDialog = null;
    /**
     * Chooses the request subclass for note updates and is sent as the type of delete requests.
     */
    protected AttachmentTypes mAttachmentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the delete and edit menu items never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(0);

        // Both the indexes and the entity id default to 0 when their extras are absent.
        mAttachments = (ArrayList<ProjectAttachementView>) getActivity().getIntent().getSerializableExtra("Images");
        mSelectedImageIndex = getActivity().getIntent().getIntExtra("SelectedImageIndex", 0);
        mEntityId = getActivity().getIntent().getIntExtra("EntityId", 0);
        mAttachmentType = (AttachmentTypes) getActivity().getIntent().getSerializableExtra("AttachmentType");

        // The adapter gets the fragment's own list rather than a copy, which the delete handler
        // relies on.
        mAdapter = new ImagePagerAdapter(getActivity(), mAttachments);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                // The listener gets a one-based page number with the total, so the second of three
                // images reports (2, 3).
                mListener.onPageChanged(position + 1, mAdapter.getCount());
            }

            public void onPageScrollStateChanged(int state) {

            }
        });

        // The start page is set only when the list exists and the index is in range; for example,
        // index 1 of 3 images opens page 2 and reports (2, 3).
        if (mAttachments != null && mSelectedImageIndex < mAttachments.size()) {
            mViewPager.setCurrentItem(mSelectedImageIndex);
            mListener.onPageChanged(mSelectedImageIndex + 1, mAdapter.getCount());
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the interaction interface; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnImageViewerFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnImageViewerFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is no longer referenced.
        mListener = null;
    }

    /**
     * Creates one page per attachment, each with a zoomable image loaded by Picasso and a note
     * line.
     */
    class ImagePagerAdapter extends PagerAdapter {
        ArrayList<ProjectAttachementView> mImages;
        LayoutInflater mLayoutInflater;
        Context mContext;
        /**
         * Picasso holds targets only weakly, so each page's target is kept here by position to
         * stop it being collected before the bitmap arrives.
         */
        Target[] mImageTargets;

        public ImagePagerAdapter(Context ctx, ArrayList<ProjectAttachementView> imgs) {
            mContext = ctx;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImages = imgs;
            mImageTargets = new Target[imgs.size()];
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.item_image_viewer, container, false);
            final ImageViewTouch imageView = (ImageViewTouch) itemView.findViewById(R.id.IVT);
            TextView imageNotes = (TextView) itemView.findViewById(R.id.image_notes);

            // The target in the slot is replaced whenever the page is created again.
            Picasso.with(ProjectBookletApp.getAppContext()).load(mImages.get(position).Url).into(
                    mImageTargets[position] = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            // The bitmap is shown fitted to the screen with no extra matrix and
                            // zoom limited between 1 and 5.
                            imageView.setImageBitmap(bitmap, null, 1, 5);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While zoomed in, the pager is told not to intercept, so dragging pans the
                    // image instead of turning the page; at scale 1 swipes change pages again.
                    if (imageView.getScale() > 1f)
                        imageView.getParent().requestDisallowInterceptTouchEvent(true);
                    else
                        imageView.getParent().requestDisallowInterceptTouchEvent(false);

                    // Returning false leaves the event for the image view's own zoom and pan
                    // handling.
                    return false;
                }
            });

            imageNotes.setText(mImages.get(position).Note);
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a
            // removed image vanishes and an edited note shows.
            return POSITION_NONE;
        }
    }

    public interface OnImageViewerFragmentInteraction {
        public void onPageChanged(int position, int count);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            // Both handled actions return true; any other item goes to the superclass.
            deleteImage();
        } else if (id == R.id.action_edit) {
            updateImageNote();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    protected void deleteImage() {
        // Asks for confirmation first; the request is sent only on the positive button.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_confirm)
                .content(R.string.lbl_delete_image_confirm)
                .positiveText(R.string.OkButton)
                .negativeText(R.string.CancelButton)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dlg) {
                        mProgressDialog =
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.lbl_deleting)
                                        .content(R.string.please_wait)
                                        .progress(true, 0).build();
                        mProgressDialog.show();

                        // The delete request carries only the attachment type and URL, not the
                        // entity id.
                        DeleteAttachmentRequest _request = new DeleteAttachmentRequest();
                        _request.Type = mAttachmentType;
                        // The URL identifies the attachment on the server. It is taken from the
                        // page visible when the delete is confirmed, and that same index is
                        // removed locally, whatever page shows when the answer comes.
                        final int deletedIndex = mViewPager.getCurrentItem();
                        _request.Url = mAttachments.get(deletedIndex).Url;
                        APIHandler
                                .getImageUploadApiInterfaceWithToken()
                                .deleteImage(
                                        _request,
                                        new Callback<Object>() {
                                            @Override
                                            public void success(Object result, Response response) {
                                                // An answer that comes after the viewer was left
                                                // has no activity to report to.
                                                if (!isAdded())
                                                    return;
                                                int index = deletedIndex;
                                                // The shared list shrinks only after the server
                                                // confirms, which also lowers the adapter's count.
                                                mAttachments.remove(index);
                                                Intent intent = new Intent();
                                                // The whole remaining list is returned, so the
                                                // caller can replace its copy.
                                                intent.putExtra("Attachments", mAttachments);
                                                getActivity().setResult(Constants.RESULT_IMAGES_UPDATED, intent);
                                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                                    mProgressDialog.dismiss();
                                                // Deleting the last image closes the viewer, after
                                                // the result is already set.
                                                if (mAttachments.size() == 0)
                                                    getActivity().finish();
                                                else {
                                                    if (index >= mAttachments.size())
                                                        index--;

                                                    // Rebuilds the pages, and the page number is then
                                                    // reported against the new size.
                                                    mAdapter.notifyDataSetChanged();
                                                    mListener.onPageChanged(mViewPager.getCurrentItem() + 1, mAttachments.size());
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // On failure only the progress dialog closes; the
                                                // list and the pages stay unchanged.
                                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                                    mProgressDialog.dismiss();
                                            }
                                        });
                    }
                }).show();
    }

    protected void updateImageNote() {
        // The index is captured when the dialog opens. It builds the request, and the success
        // handler updates that same image, whatever page shows when the answer comes.
        final int currentImageIndex = mViewPager.getCurrentItem();

        // The input starts with the current note and may not be left empty.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_edit_img_note_title)
                .content(R.string.lbl_edit_img_note_description)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.OkButton)
                .negativeText(R.string.CancelButton)
                .input(getString(R.string.hint_notes), mAttachments.get(currentImageIndex).Note, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dlg, final CharSequence input) {
                        mProgressDialog =
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.ConnectingServer)
                                        .content(R.string.please_wait)
                                        .progress(true, 0).build();
                        mProgressDialog.show();

                        UpdateAttachmentRequest _request = null;
                        // The request subclass is picked by the attachment type; each carries the
                        // entity id, the image URL and the new note.
                        if (mAttachmentType == AttachmentTypes.PROJECT)
                            _request = new UpdateProjectAttachmentRequest(mEntityId, mAttachments.get(currentImageIndex).Url, input.toString());
                        else if (mAttachmentType == AttachmentTypes.TASK)
                            _request = new UpdateTaskAttachmentRequest(mEntityId, mAttachments.get(currentImageIndex).Url, input.toString());
                        else if (mAttachmentType == AttachmentTypes.REPORT)
                            _request = new UpdateReportAttachmentRequest(mEntityId, mAttachments.get(currentImageIndex).Url, input.toString());
                        APIHandler
                                .getImageUploadApiInterfaceWithToken()
                                .updateImageNote(
                                        _request,
                                        new Callback<Object>() {
                                            @Override
                                            public void success(Object result, Response response) {
                                                if (!isAdded())
                                                    return;
                                                // The note changes locally only after the server
                                                // accepts it, then the rebuilt pages show the new
                                                // text.
                                                mAttachments.get(currentImageIndex).Note = input.toString();

                                                mAdapter.notifyDataSetChanged();

                                                Intent intent = new Intent();
                                                intent.putExtra("Attachments", mAttachments);
                                                // The updated list goes back as the activity result,
                                                // as after a delete.
                                                getActivity().setResult(Constants.RESULT_IMAGES_UPDATED, intent);

                                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                                    mProgressDialog.dismiss();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // A failed update only closes the progress dialog
                                                // and keeps the old note.
                                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                                    mProgressDialog.dismiss();
                                            }
                                        });
                    }
                }).show();
    }
}
