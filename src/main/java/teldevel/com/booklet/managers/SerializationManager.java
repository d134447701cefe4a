/*
 * Converts Serializable objects to Base64 text and back, and stores text in app-private files;
 * AppConfiguration combines these to keep the user object. Failures are printed and turned into a
 * null or empty result instead of being thrown to callers.
 */
package teldevel.com.booklet.managers;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

public class SerializationManager {
    private static final String TAG = "Serialization";

    /**
     * Java-serializes the object, then Base64-encodes it with Base64.DEFAULT, which inserts
     * line breaks into the text. Returns null on IOException.
     */
    public static String objectToString(Serializable object) {
        ByteArrayOutputStream out = null;
        String returnString = null;
        try {
            out = new ByteArrayOutputStream();

            // The whole serialized byte array is needed before the Base64 pass, so the two streams
            // run one after the other.
            new ObjectOutputStream(out).writeObject(object);
            byte[] data = out.toByteArray();
            out.close();

            out = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(out, Base64.DEFAULT);

            b64.write(data);
            b64.close();
            out.close();
            // Base64 output is ASCII, so the platform default charset decodes it unchanged.
            returnString = new String(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnString;

    }

    /**
     * Reverses objectToString; bad Base64, an unknown class or a null argument all give null.
     */
    public static Object stringToObject(String encodedObject) {
        Object returnObject = null;
        try {
            // readFromFile removes the line breaks that objectToString inserted, and the decoder
            // reads the joined text without them.
            returnObject = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(encodedObject.getBytes()), Base64.DEFAULT)).readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnObject;
    }


    public static void writeToFile(Context context, String data, String filename) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {

            // MODE_PRIVATE replaces any existing contents instead of appending.
            fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readFromFile(Context context, String filename) {

        // The result starts empty, so a missing or unreadable file gives "".
        StringBuffer datax = new StringBuffer("");
        try {
            InputStream instream = context.openFileInput(filename);

            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String newLine = "";

                // readLine drops line terminators and the lines are joined with no separator, so
                // multi-line text comes back as one line.
                while ((newLine = buffreader.readLine()) != null) {
                    datax.append(newLine);
                }
                instream.close();
            }
        } catch (java.io.FileNotFoundException e) {
            Log.e(TAG, "FileNot Found in ReadSettings filename = " + filename);
            // The file is created empty, and this call still returns "".
            try {
                // Create the missing file so later reads find it
                context.openFileOutput(filename, Context.MODE_PRIVATE).close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (java.io.IOException e) {
            Log.e(TAG, "IO Error in ReadSettings filename = " + filename);
        }

        return datax.toString();
    }
}
