package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.R;
import teldevel.com.booklet.ui.fragments.ImageViewerFragment;

import android.os.Bundle;
import android.view.Menu;

import java.util.Locale;

/**
 * Hosts ImageViewerFragment, which reads this activity's intent ("Images", "SelectedImageIndex",
 * "EntityId", "AttachmentType") and sets the 3009 result. The title shows "n / count", and the
 * edit and delete items are offered only when the "Editable" extra is true.
 */
public class ImageViewerActivity extends BaseActivity implements ImageViewerFragment.OnImageViewerFragmentInteraction {

    protected boolean mEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        mEditable = getIntent().getBooleanExtra("Editable", false);

        // ImageViewerFragment is a framework fragment, so it goes through the framework manager.
        // After a recreate the manager restores it, so it is added only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new ImageViewerFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment handles action_edit and action_delete in its onOptionsItemSelected.
        if (mEditable) {
            getMenuInflater().inflate(R.menu.menu_image_viewer, menu);
        }
        return true;
    }

    @Override
    public void onPageChanged(int position, int count) {
        setTitle(String.format(Locale.US, "%d / %d", position, count));
    }
}
