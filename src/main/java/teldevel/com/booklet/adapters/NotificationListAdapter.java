/*
 * Renders notifications as rows with their text, local date, an unread checkbox and a type icon,
 * with bold text while unread. Tapping a row marks it viewed through the notification API. On
 * success the row is redrawn, the new badge count goes to the listener and the project screen
 * opens for the notification's project. The notification id and the project id travel from getView
 * to the click handler as view tags, and a loader dialog covers the request.
 */
package teldevel.com.booklet.adapters;

import teldevel.com.booklet.ProjectBookletApp;
import teldevel.com.booklet.ProjectInformationView;
import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.common.NotificationViewModel;
import teldevel.com.booklet.entities.constants.NotificationTypes;
import teldevel.com.booklet.entities.responses.NotificationViewResponse;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.services.APIHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter for the notification list
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationViewModel> {
    int layoutResourceId;
    Context mContext;
    /**
     * The same array given to ArrayAdapter; getView reads its items by position.
     */
    NotificationViewModel[] data = null;
    /**
     * Kept in a field so the asynchronous callbacks can dismiss the dialog shown on tap.
     */
    private MaterialDialog loaderDialog;
    protected OnNotificationListAdapterListener mListener;
    /**
     * Set on tap from the row's tag and read in the success callback to open that project.
     */
    private int selectedProjectId;

    public NotificationListAdapter(Context mContext, int layoutResourceId, NotificationViewModel[] data, OnNotificationListAdapterListener listener) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Casts mContext to Activity, so the adapter must be created with an activity context.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        final NotificationViewModel objectItem = data[position];

        if (objectItem != null) {
            // get the text
            TextView textViewItem = (TextView) convertView.findViewById(R.id.txtNotificationView);
            textViewItem.setText(objectItem.Text);
            // The project id here and the notification id on the icon are parsed back with
            // Integer.parseInt in the click handler, so both must be numeric.
            textViewItem.setTag(objectItem.ProjectId);
            // get the date
            TextView txtDate = (TextView) convertView.findViewById(R.id.txtNotificationDate);
            txtDate.setText(objectItem.getNotificationLocalDate());
            // unread marker
            CheckBox cboIsRead = (CheckBox) convertView.findViewById(R.id.cboIsRead);
            // Checked means unread, the inverse of Viewed.
            cboIsRead.setChecked(!objectItem.Viewed);
            // Image Icon tagged
            ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imgListItemIcon);
            imageIcon.setTag(objectItem.Id);

            switch (objectItem.PushMessageType) {
                // ProjectStatus and ProjectCreationMessageToDP share the status icon.
                case NotificationTypes.ProjectAssignment:
                    imageIcon.setImageResource(R.drawable.ic_notif_assign_project);
                    break;
                case NotificationTypes.ProjectStatus:
                case NotificationTypes.ProjectCreationMessageToDP:
                    imageIcon.setImageResource(R.drawable.ic_notif_status);
                    break;
                case NotificationTypes.TaskDelay:
                    imageIcon.setImageResource(R.drawable.ic_notif_delay);
                    break;
                case NotificationTypes.ReportCreated:
                    imageIcon.setImageResource(R.drawable.ic_notif_report_created);
                    break;
                case NotificationTypes.ProjectStartReminder:
                    imageIcon.setImageResource(R.drawable.ic_notif_reminder);
                    break;
            }

            // Unread notifications are bold, and both branches then apply the app typeface.
            if (objectItem.Viewed) {
                textViewItem.setTypeface(null, Typeface.NORMAL);
                ProjectBookletApp.setTypeface(textViewItem);
            } else {
                textViewItem.setTypeface(null, Typeface.BOLD);
                ProjectBookletApp.setTypeface(textViewItem);
            }

            cboIsRead.setChecked(!objectItem.Viewed);
            LinearLayout llNotificationView = (LinearLayout) convertView.findViewById(R.id.llNotificationView);
            llNotificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    TextView viewById = (TextView) v.findViewById(R.id.txtNotificationView);
                    ImageView imageIcon = (ImageView) v.findViewById(R.id.imgListItemIcon);
                    // Reads the ids from the tapped row's own views, as tagged when the row was
                    // bound.
                    final int id = Integer.parseInt(imageIcon.getTag().toString());
                    selectedProjectId = Integer.parseInt(viewById.getTag().toString());
                    loaderDialog = DialogsHelper.getLoaderDialog(v.getContext());
                    loaderDialog.show();

                    try {
                        // The request is asynchronous; success and failure each dismiss the
                        // loader, and the catch below does the same for an exception thrown while
                        // the call is made.
                        APIHandler.getNotificationServicesAPIWithToken().setNotificationViewed("", id, new Callback<NotificationViewResponse>() {
                            @Override
                            public void success(NotificationViewResponse notificationRes, Response response) {
                                // Marking the model viewed and refreshing redraws the row in
                                // normal weight with the checkbox cleared.
                                objectItem.Viewed = true;
                                notifyDataSetChanged();
                                if (mListener != null){
                                    // The response carries the updated badge count.
                                    mListener.onNewBadge(notificationRes.badge);
                                }
                                Intent projectIntent = new Intent(mContext, ProjectInformationView.class);
                                // Opens the project whose id was read from the tapped row.
                                projectIntent.putExtra("ProjectID", selectedProjectId);
                                mContext.startActivity(projectIntent);

                                loaderDialog.dismiss();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                loaderDialog.dismiss();
                                DialogsHelper.showErrorDialog(getContext());
                            }
                        });
                    }
                    catch(Exception e){
                        // Handles exceptions thrown before any callback runs, such as while
                        // building or sending the request.
                        loaderDialog.dismiss();
                        DialogsHelper.showErrorDialog(getContext());
                    }
                }
            });
        }

        return convertView;
    }

    // listener for handling communication with the activity
    public interface OnNotificationListAdapterListener {
        /**
         * Receives the badge count returned after a notification is marked viewed.
         */
        void onNewBadge(int badge);
    }
}
