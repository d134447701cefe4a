/*
 * Shows the user's notifications in a list. onCreateView finds the list and the progress bar, then
 * fillNotificationList asks the notification service for up to 1000 entries and, when they arrive,
 * builds an adapter over them. The progress bar runs from the request until success, failure or an
 * exception thrown while starting the call. update lets a caller reload the list, and onNewBadge
 * passes badge counts reported by the adapter on to the host, when the host is a MainContainer.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.MainContainer;
import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.NotificationListAdapter;
import teldevel.com.booklet.entities.common.NotificationViewModel;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.UpdatableFragment;
import teldevel.com.booklet.services.APIHandler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows all notifications for the user
 */
public class NotificationsListView extends Fragment implements NotificationListAdapter.OnNotificationListAdapterListener, UpdatableFragment {

    protected ListView mNotificationList;
    protected NotificationListAdapter mAdapter;
    protected SmoothProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notifications_list_view, container, false);
        mNotificationList = (ListView) rootView.findViewById(R.id.ListNotifications);
        mProgressBar = (SmoothProgressBar) rootView.findViewById(R.id.progress);

        // The request starts only after both views are found, because the callbacks and the catch
        // block use mProgressBar and mNotificationList.
        this.fillNotificationList();
        return rootView;
    }

    private void fillNotificationList() {
        try {
            mProgressBar.progressiveStart();

            // The call passes an empty string and 1000 as its first two arguments, and the list
            // arrives later in the callback rather than as a return value.
            APIHandler.getNotificationServicesAPIWithToken().getAllNotifications("", 1000, new Callback<List<NotificationViewModel>>() {
                @Override
                public void success(List<NotificationViewModel> notificationViewModels, Response response) {
                    // The answer may come after the fragment has left its activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Each success builds a new adapter from an array copy of the response,
                    // replacing any earlier adapter. It passes this fragment as the adapter's
                    // listener so that badge updates reach onNewBadge.
                    mAdapter = new NotificationListAdapter(getActivity(), R.layout.notification_row_view, notificationViewModels.toArray(new NotificationViewModel[0]), NotificationsListView.this);
                    mNotificationList.setAdapter(mAdapter);
                    mProgressBar.progressiveStop();
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressBar.progressiveStop();
                }
            });
        } catch (Exception ex) {
            // If starting the request throws, the bar stops and an error dialog appears. A failed
            // request only stops the bar.
            mProgressBar.progressiveStop();
            DialogsHelper.showErrorDialog(getActivity());
        }
    }

    @Override
    public void update() {
        this.fillNotificationList();
    }

    @Override
    public void onNewBadge(int badge) {
        // Only a MainContainer host has updateNotificationsBadge, so a detached fragment or any
        // other host ignores the count.
        if(getActivity() != null && getActivity() instanceof MainContainer){
            ((MainContainer)getActivity()).updateNotificationsBadge(badge);
        }
    }
}
