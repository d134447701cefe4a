/*
 * Shows project attachment thumbnails in a RecyclerView grid. Picasso loads each item's ThumbUrl
 * into a holder whose image view is bound through ButterKnife. A tap reports the item's position
 * to the optional listener. The item list belongs to the caller, and addItem and clearItems change
 * it together with change notifications.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for a grid of images
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    private final Context mContext;
    private final OnImagesAdapterInteractionListener mListener;
    /**
     * The list the caller passed in, so edits made through this adapter show in the caller's list
     * too.
     */
    private final ArrayList<ProjectAttachementView> mItems;

    public ImagesAdapter(Context context, ArrayList<ProjectAttachementView> items, OnImagesAdapterInteractionListener listener) {
        mContext = context;
        mListener = listener;
        mItems = items;
    }

    /**
     * Add item
     * @param image image to add
     */
    public void addItem(ProjectAttachementView image) {
        mItems.add(image);
        // Notifies an insertion at the index that indexOf finds for the image.
        notifyItemInserted((mItems.indexOf(image)));
    }

    /**
     * Add items
     * @param items collection of items
     */
    public void addItems(ArrayList<ProjectAttachementView> items) {
        // Sends no change notification, so the grid shows the new items only after the adapter is
        // notified.
        mItems.addAll(items);
    }

    /**
     * Clear all items
     */
    public void clearItems() {
        // The size is read before clearing so the removal range covers every old item; e.g. 5
        // items notify removal of positions 0 to 4.
        final int count = mItems.size();
        if (mItems != null) {
            mItems.clear();
        }
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.cell_project_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final ProjectAttachementView image = mItems.get(position);
        // Picasso loads asynchronously and shows the placeholder until the thumbnail arrives.
        Picasso.with(mContext)
                .load(image.ThumbUrl)
                .placeholder(R.drawable.bg_edit_text)
                .into(holder.mImageView);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // Reports the position captured at bind time; no listener means taps are
                    // ignored.
                    mListener.onImageSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // interface for handling interaction
    public interface OnImagesAdapterInteractionListener {
        void onImageSelected(int position);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image)
        public ImageView mImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // Fills mImageView from itemView through the field's Bind annotation.
            ButterKnife.bind(this, itemView);
        }
    }
}
