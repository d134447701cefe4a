package teldevel.com.booklet.ui.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * This class is responsible for common base functionality between all the main activities
 * of the application like handling the back button in the toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * One of the items in the menu is clicked so we should handle this indeed.
     * @param item The item that the user selected.
     * @return Whether the selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        // The toolbar home arrow finishes this activity, returning to whatever started it. All
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
