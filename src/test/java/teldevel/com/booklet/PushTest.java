/*
 * Exercises push messaging: device registration, handling of incoming messages, and the
 * notifications they post. Registration is checked first without Play Services and then with fake
 * Play Services packages installed. In that state the main screen starts
 * RegistrationIntentService, which is run synchronously and must store this install's instance
 * token on the signed-in user. Incoming messages are built as intents carrying string extras and
 * handed straight to the listener service. The test then inspects the posted notification and
 * fires its content intent to confirm which screen opens.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import teldevel.com.booklet.entities.common.NotificationViewModel;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.requests.ReportRequest;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.notifs.BookletGCMListenerService;
import teldevel.com.booklet.services.notifs.BookletInstanceIDListenerService;
import teldevel.com.booklet.services.notifs.RegistrationIntentService;
import teldevel.com.booklet.ui.activities.ReportDetailsActivity;

public class PushTest extends BackendTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void registersThisInstallsTokenWhereServicesArePresentAndOnRefresh() throws Exception {
        signIn("manager@example.com", "manager123");
        // Without Play Services the main screen asks for it and registers nothing.
        dialogWith(app.getString(com.google.android.gms.R.string.common_google_play_services_install_title));
        // Nothing was queued for registration while the services were absent.
        assertNull(shadowOf(app).getNextStartedService());

        installPlayServices();
        // A fresh main screen repeats the availability check now that the packages are installed.
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        registerAsStarted(shadowOf(main).getNextStartedService());
        Backend.User manager = backend.userByName("manager@example.com");
        // The test reads the token back the same way the app gets it, so it can compare against
        // what the backend stored.
        String token = InstanceID.getInstance(app).getToken("any", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, manager.DeviceToken);
        assertEquals("gcm", manager.Platform);

        // A token refresh must queue registration again; afterwards the stored token is the new
        // one.
        Robolectric.buildService(BookletInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        registerAsStarted(shadowOf(app).getNextStartedService());
        assertNotEquals(token, manager.DeviceToken);
        assertEquals(InstanceID.getInstance(app).getToken("any", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null),
                manager.DeviceToken);
    }

    @Test
    public void pushedProjectMessageOpensTheProjectAndAnUnknownTypeShowsNothing() {
        MainContainer main = signIn("admin@example.com", "admin123");
        createProject();
        // The backend's own notice to the project's manager, as it would be pushed.
        NotificationViewModel n = backend.notificationsOf(1).get(0);

        // An unknown numeric type and a non-numeric type must both be ignored without posting
        // anything.
        deliver(push(n.Text, n.ProjectId, 0, n.Id, "7"));
        deliver(push(n.Text, n.ProjectId, 0, n.Id, "none"));
        assertEquals(0, shadowOf(notifications).size());

        for (int type : new int[] {1, 2, 3, 5, 6}) {
            // Cleared each round so the lookup by id can only find this round's notification.
            notifications.cancelAll();
            deliver(push(n.Text, n.ProjectId, 0, n.Id, String.valueOf(type)));
            // The message's id extra becomes the notification id.
            Notification shown = shadowOf(notifications).getNotification(n.Id);
            assertEquals(n.Text, shadowOf(shown).getContentText().toString());
            Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(ProjectInformationView.class.getName(), opens.getComponent().getClassName());
            assertEquals(n.ProjectId, opens.getIntExtra("ProjectID", 0));
        }

        // The user taps it: the project opens.
        send(shadowOf(notifications).getNotification(n.Id));
        ProjectInformationView project = next(main, ProjectInformationView.class);
        waitFor(() -> viewText(project.getWindow().getDecorView()).contains("Harbour Villa"));
    }

    @Test
    public void pushedReportIsFetchedAndOpensTheReport() {
        MainContainer main = signIn("admin@example.com", "admin123");
        int projectId = createProject().Id;
        // A report created as the report screen creates one.
        ReportRequest request = new ReportRequest();
        request.ProjectId = projectId;
        request.StatusSummary = "Slab poured on level 2";
        // Creation is two calls: saving the report returns its id, which the second call then
        // marks as created.
        StatusReport report = call(c -> APIHandler.getProjectsApiInterfaceWithToken().addUpdateReport(request, c));
        request.Id = report.Id;
        call(c -> APIHandler.getProjectsApiInterfaceWithToken().setReportCreated(request, c));

        // Type 4 makes the service fetch the report before posting, so the notification shows up
        // asynchronously under id 77.
        deliver(push("A report was created.", projectId, report.Id, 77, "4"));
        waitFor(() -> shadowOf(notifications).getNotification(77) != null);
        Notification shown = shadowOf(notifications).getNotification(77);
        assertEquals("A report was created.", shadowOf(shown).getContentText().toString());
        send(shown);
        ReportDetailsActivity details = next(main, ReportDetailsActivity.class);
        // The fetched report travels to the details screen as a serialized extra.
        assertEquals(report.Id, ((StatusReport) details.getIntent().getSerializableExtra("ProjectReport")).Id);
        assertTrue(viewText(details.getWindow().getDecorView()).contains("Slab poured on level 2"));
    }

    /** A message as the host hands it to the listener service. */
    private static Intent push(String message, int projectId, int reportId, int id, String type) {
        // Every extra is a string, as pushed messages carry them; numbers are sent as their
        // decimal text.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
                .putExtra("message", message).putExtra("projectid", String.valueOf(projectId))
                .putExtra("reportid", String.valueOf(reportId)).putExtra("id", String.valueOf(id))
                .putExtra("pushtype", type).putExtra("badge", "1");
    }

    private static void deliver(Intent message) {
        // Handles one message on a new service instance, as a single start command.
        Robolectric.buildService(BookletGCMListenerService.class, message).create().startCommand(0, 1);
    }

    private static void send(Notification tapped) {
        try {
            // PendingIntent.send throws a checked exception; rethrowing it as AssertionError fails
            // the test instead.
            tapped.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void registerAsStarted(Intent started) {
        // The started service must be the registration service before the test runs its work in
        // place.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
    }

    /** A Villa project saved through the app's own endpoint, managed by the signed-in admin. */
    private static ProjectViewModel createProject() {
        ProjectSaveModel p = new ProjectSaveModel();
        p.Name = "Harbour Villa";
        p.TemplateId = 1;
        p.PMId = 1;
        // Blocks until saved and returns the project as the backend answers it, including its new
        // id.
        return call(c -> APIHandler.getProjectsApiInterfaceWithToken().saveProject(p, c));
    }

    /** Runs one of the app's requests and waits for its answer. */
    private static <T> T call(Consumer<Callback<T>> request) {
        // Slot 1 stays null until a callback runs, then holds true on success or the error on
        // failure; slot 0 holds the value.
        final Object[] answer = new Object[2];
        request.accept(new Callback<T>() {
            public void success(T value, Response response) {
                answer[0] = value;
                answer[1] = true;
            }

            public void failure(RetrofitError error) {
                answer[1] = error;
            }
        });
        waitFor(() -> answer[1] != null);
        // A failure makes this comparison fail and prints the error.
        assertEquals(true, answer[1]);
        @SuppressWarnings("unchecked") T value = (T) answer[0];
        return value;
    }

    /** Play Services and the Play Store as on a phone, signed with the Google key the library checks. */
    private void installPlayServices() throws Exception {
        // Reads, through reflection, the first signing key in the library's internal list of
        // accepted keys, so the fake packages pass its signature check.
        Field keys = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        keys.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) keys.get(null))[0]));
        for (String name : Arrays.asList("com.google.android.gms", "com.android.vending")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version code the library requires, so the installed services count as up to
            // date.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }
}
