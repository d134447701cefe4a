/*
 * Connects a ReportsListFragment to its inflated view tree. bind stores the required
 * reportsListView in mListView and hangs a debounced click listener on fab that calls
 * clickAddReport, and unbind clears only mListView.
 */
package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.R;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ReportsListActivity$ReportsListFragment$$ViewBinder<T extends ReportsListActivity.ReportsListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text only names the target when the finder reports the view as missing.
        view = (View) finder.findRequiredView(source, R.id.reportsListView, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.reportsListView, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.fab, "method 'clickAddReport'");
        // The debouncing listener drops a click that follows right after one it has just passed
        // on, so a quick double tap on fab starts only one details screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.clickAddReport();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mListView = null;
    }
}
