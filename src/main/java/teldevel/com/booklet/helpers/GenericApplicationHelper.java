package teldevel.com.booklet.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Image and date helpers shared by the screens.
 */
public class GenericApplicationHelper {

    /**
     * Decodes the image behind a picked or captured content or file Uri.
     */
    public static Bitmap getBitmap(ContentResolver contentResolver, Uri uri) throws IOException {
        InputStream input = contentResolver.openInputStream(uri);
        if (input == null) {
            throw new IOException("No data for " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }

    /**
     * Returns a copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The same day at 00:00:00.000 in the default time zone.
     */
    public static Date getZeroTimeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The date moved by the given number of calendar days (negative goes back).
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
