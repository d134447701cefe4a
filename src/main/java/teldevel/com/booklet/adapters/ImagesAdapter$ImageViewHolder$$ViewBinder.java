/*
 * Links ImageViewHolder to its layout: bind finds the view with id image, failing if it is
 * missing, casts it and stores it in mImageView, and unbind clears that reference.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.R;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class ImagesAdapter$ImageViewHolder$$ViewBinder<T extends ImagesAdapter.ImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
  }
}
