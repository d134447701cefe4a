package teldevel.com.booklet;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The application. Keeps its context for classes that have none of their own and holds the
 * typeface that the app's text views use.
 */
public class ProjectBookletApp extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Applies the app's typeface in the style the view already has, so a bold view stays bold.
     */
    public static void setTypeface(TextView view) {
        Typeface current = view.getTypeface();
        int style = (current != null) ? current.getStyle() : Typeface.NORMAL;
        view.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
    }
}
