package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import teldevel.com.booklet.helpers.AppConfiguration;

/**
 * Runs each test against a fresh backend replacement on 127.0.0.1. APIHandler reads its URL once,
 * so the address stays the same for the whole run and only the state is renewed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    private static Backend server;
    protected Backend backend;

    @Before
    public void freshBackend() throws Exception {
        System.setProperty("http.keepAlive", "false");
        if (server == null) {
            server = Backend.start(0);
            System.setProperty("booklet.api.url", server.url());
        } else {
            server = server.restart();
        }
        backend = server;
        restartApp();
    }

    /** As a new start of the app: the signed-in user's cache lives in static fields, which outlast a test. */
    protected static void restartApp() throws Exception {
        for (Field f : AppConfiguration.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? (Object) 0 : null);
            }
        }
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Retrofit answers on it). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Asks the backend, then turns the screen while it holds the answer back. */
    protected void turnBeforeAnswer(Activity screen, Runnable ask) {
        synchronized (backend) {
            ask.run();
            screen.recreate();
            waitFor(() -> true);
        }
    }

    /** Waits until the activity starts another one, then creates that one from its intent. */
    protected static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Signs in through the launcher and opens the screen it leads to. */
    protected static MainContainer signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.txtpassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, MainContainer.class);
    }

    /** Waits for a dialog showing the text. */
    protected static Dialog dialogWith(final String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && viewText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps each item of the showing list dialog, then its OK where it has one. */
    protected static void pick(String... items) {
        final MaterialDialog dialog = (MaterialDialog) dialogWith(items[0]);
        ListView list = dialog.getListView();
        for (String item : items) {
            int i = 0;
            while (i < list.getChildCount() && !viewText(list.getChildAt(i)).trim().equals(item))
                i++;
            assertTrue("no item " + item, i < list.getChildCount());
            list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        }
        if (dialog.isShowing() && dialog.getActionButton(DialogAction.POSITIVE).isShown())
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Sends a request to the backend as the user, the way the app's signed-in calls do. */
    protected JsonObject post(String userName, String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "bearer " + backend.issueToken(backend.userByName(userName)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(Backend.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** All the text a view tree shows. */
    protected static String viewText(android.view.View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView && v.isShown())
            s.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                s.append(viewText(((android.view.ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** A picture as the camera or gallery would leave it, as a file Uri. */
    protected static Uri writeImage(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.BLUE : color);
        File file = File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
