package teldevel.com.booklet.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that remembers the page the pager shows, for getCurrentFragment().
 */
public abstract class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    private Fragment mCurrentFragment;

    public CustomFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * The fragment of the page currently shown, or null before the pager has shown one.
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
