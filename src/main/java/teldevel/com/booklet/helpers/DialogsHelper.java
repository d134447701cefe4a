/*
 * Builds MaterialDialog instances for a blocking loader, for error messages and for information
 * messages, using string resources or given text.
 */
package teldevel.com.booklet.helpers;

import teldevel.com.booklet.R;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogsHelper {
    /**
     * The loader is an indeterminate spinner that cannot be cancelled, and it is returned unshown
     * so the caller both shows and dismisses it.
     */
    public static MaterialDialog getLoaderDialog(Context context) {

        MaterialDialog.Builder LoaderDialogBuilder = new MaterialDialog.Builder(context)
                .title(R.string.ConnectingServer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false);

        return LoaderDialogBuilder.build();
    }

    public static void showErrorDialog(Context context) {

        // A null context means nothing is shown and no error is raised.
        if(context != null)
        {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                    .title(R.string.Error)
                    .content(R.string.ErrorMessage);
            dialogBuilder.build().show();
        }
    }

    public static void showErrorDialog(Context context, String message) {

        if(context != null)
        {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                    .title(R.string.Error)
                    .content(message);
            dialogBuilder.build().show();
        }
    }

    /**
     * Unlike the error dialogs, this does not check the context for null.
     */
    public static void showInformationDialog(Context context, int resTitle, int resContent) {
        MaterialDialog.Builder LoaderDialogBuilder = new MaterialDialog.Builder(context)
                .title(resTitle)
                .content(resContent);
        LoaderDialogBuilder.build().show();
    }
}
