package teldevel.com.booklet.services.notifs;

import teldevel.com.booklet.ProjectInformationView;
import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.reports.ProjectReports;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.responses.ProjectsReportsResponse;
import teldevel.com.booklet.enums.PushTypes;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.ui.activities.ReportDetailsActivity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class is responsible to listening on Google cloud messaging notifications
 * from the backend service so that when the service sends a notification to a device,
 * the device could easily handle it.
 */
public class BookletGCMListenerService extends GcmListenerService {

    private static final String TAG = "GCMListenerSvc";

    /**
     * A certain notification is received from the service and this should be handled.
     * @param from The sender ID.
     * @param data The data sent with the notification.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The message is taken as it comes and may be null when the key is absent; it is used as
        // the notification text without a check.
        String message = data.getString("message");

        // Each number is parsed in its own try block, so a missing or non-numeric value only falls
        // back to its own default and does not lose the others. Integer.valueOf(null) throws
        // NumberFormatException, which is caught here.
        int projectId=0;
        try {
            projectId = Integer.valueOf(data.getString("projectid"));
        } catch (Exception ignored){}

        int reportId = 0;
        try {
            reportId = Integer.valueOf(data.getString("reportid"));
        }catch (Exception ignored){}

        int notifId = 0;
        try {
            notifId = Integer.valueOf(data.getString("id"));
        }catch (Exception ignored){}

        // -1 is the fallback push type when "pushtype" is absent or not a number.
        int pushType = -1;
        try {
            pushType = Integer.valueOf(data.getString("pushtype"));
        }catch (Exception ignored){}

        int badge = 0;
        try{
            badge = Integer.valueOf(data.getString("badge"));
        }catch(Exception ignored){}

        // badge is parsed but not passed on.
        sendNotification(message, projectId, reportId,pushType, notifId);
    }

    /**
     * sends the notification to the user device.
     * @param message The message associated with the notification.
     * @param projectId The ID of the project for one the notification held.
     * @param reportId The ID of the report for one the notification held.
     * @param pushType The push type of the notification
     * @param notifId The ID of the notification.
     */
    private void sendNotification(final String message,final int projectId,final int reportId, final int pushType, final int notifId) {

        // Project-level push types open the project page and need only the project ID. A push type
        // matching neither branch shows no notification.
        if(pushType == PushTypes.ProjectAssignment.getValue()
                || pushType == PushTypes.ProjectCreationMessageToPD.getValue()
                || pushType == PushTypes.ProjectStartReminder.getValue()
                || pushType == PushTypes.ProjectStatus.getValue()
                || pushType == PushTypes.TaskDelay.getValue()){
            Intent intent = new Intent(this, ProjectInformationView.class);
            intent.putExtra("ProjectID", projectId);
            sendNotification(message, intent, notifId);
        }else if(pushType == PushTypes.ReportCreated.getValue()){
            // A created report needs the full report object, so the report list is fetched first.
            // The notification appears once the request returns.
            final Intent intent = new Intent(this, ReportDetailsActivity.class);
            intent.putExtra("ProjectID", projectId);

            APIHandler.getProjectsApiInterfaceWithToken().getReports(new Callback<ProjectsReportsResponse>() {
                @Override
                public void success(ProjectsReportsResponse projectsReportsResponse, Response response) {
                    // Both report groups are searched with the same extra key. A match in
                    // StartedAndModifiedReports is put later and replaces one from
                    // OtherProjectsReports. break leaves only the inner loop.
                    for (ProjectReports projectReports : projectsReportsResponse.OtherProjectsReports){
                        if(projectReports.ProjectId == projectId){
                            for(StatusReport statusReport : projectReports.Reports){
                                if(statusReport.Id == reportId){
                                    intent.putExtra("ProjectReport", statusReport);
                                    break;
                                }
                            }
                        }
                    }

                    for (ProjectReports projectReports : projectsReportsResponse.StartedAndModifiedReports){
                        if(projectReports.ProjectId == projectId){
                            for(StatusReport statusReport : projectReports.Reports){
                                if(statusReport.Id == reportId){
                                    intent.putExtra("ProjectReport", statusReport);
                                    break;
                                }
                            }
                        }
                    }

                    // This runs even when no report matched; the intent then carries only
                    // ProjectID.
                    sendNotification(message,intent, notifId);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Without the report list the notification still shows, carrying only ProjectID.
                    sendNotification(message, intent, notifId);
                }
            });
        }

    }

    /**
     * Sends a notification to the user device with the message and the intent to handle if the user opened the notification.
     * @param message The message associated with the notification.
     * @param intent The intent to start when the user opens the notification.
     * @param notifyId The ID of the notification.
     */
    protected void sendNotification(String message, Intent intent, int notifyId) {
        // The notification ID is the request code, so different notifications keep separate
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
        // code. Notifications whose "id" failed to parse all share code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_tab_notifs)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an ID already shown replaces that notification rather than adding another.
        notificationManager.notify(notifyId, notificationBuilder.build());
    }
}
