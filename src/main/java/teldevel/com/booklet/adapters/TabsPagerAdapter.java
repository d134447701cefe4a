/*
 * Supplies four fragments to a view pager: index 0 the projects list, 1 notifications, 2 contacts
 * and 3 project reports. Each fragment is created on first request and kept in a field, so later
 * requests for the same index return the same instance.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.fragments.ContactsListView;
import teldevel.com.booklet.fragments.NotificationsListView;
import teldevel.com.booklet.fragments.ProjectsListView;
import teldevel.com.booklet.fragments.ProjectsReportsListView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    protected ProjectsListView mProjectsListView;
    protected NotificationsListView mNotificationsListView;
    protected ContactsListView mContactsListView;
    protected ProjectsReportsListView mProjectsReportsListView;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        // Creates the fragment for an index only on first request and returns the stored one after
        // that.
        switch (index) {
            case 0:
                if (mProjectsListView == null)
                    mProjectsListView = new ProjectsListView();

                return mProjectsListView;
            case 1:
                if (mNotificationsListView == null)
                    mNotificationsListView = new NotificationsListView();
                return mNotificationsListView;
            case 2:
                if (mContactsListView == null)
                    mContactsListView = new ContactsListView();
                return mContactsListView;
            case 3:
                if (mProjectsReportsListView == null)
                    mProjectsReportsListView = new ProjectsReportsListView();
                return mProjectsReportsListView;
        }

        // An index outside 0 to 3 gets a new empty Fragment, which is not stored.
        return new Fragment();
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 4;
    }

}
