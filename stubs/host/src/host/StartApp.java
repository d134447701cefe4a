// The start command's host part: Robolectric stands in for the phone. Starts the backend
// replacement on 127.0.0.1, points the app at it, opens the launcher activity, prints what the
// screen shows and saves it as target/screen.png.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import teldevel.com.booklet.LoginActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("booklet.api.url", backend.url());
        System.out.println("Backend replacement at " + backend.url());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        backend.stop();
    }

    private static void print(View v) {
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]";
            System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
