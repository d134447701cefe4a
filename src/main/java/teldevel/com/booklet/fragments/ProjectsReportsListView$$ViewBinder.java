/*
 * Butter Knife view binder for ProjectsReportsListView. bind looks up each required view by id in
 * the source and casts it into the matching field of the target. unbind sets the same three fields
 * back to null.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.R;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ProjectsReportsListView$$ViewBinder<T extends ProjectsReportsListView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, reporting the given field description, if the layout lacks this id,
    // so binding cannot succeed without all three views.
    view = finder.findRequiredView(source, R.id.reportsListView, "field 'mReportsListView'");
    target.mReportsListView = finder.castView(view, R.id.reportsListView, "field 'mReportsListView'");
    view = finder.findRequiredView(source, R.id.reports_search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.reports_search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mReportsListView = null;
    target.mSearchView = null;
    target.mProgressBar = null;
  }
}
