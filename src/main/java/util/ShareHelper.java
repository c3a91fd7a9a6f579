/*
 * Shares a finished picture by looking up <pageId>.png in the works directory and wrapping it in a
 * content URI from the app's FileProvider. It then opens a system chooser with a send intent that
 * grants read access to that URI. The callback reports an error when the file is absent, and
 * success as soon as the chooser starts.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

import java.io.File;

/** Sends the saved picture Documents/outputs/<id>.png to a chooser through the app's FileProvider. */
public class ShareHelper {
    public interface Callback {
        void onCanceled();

        void onShared();

        void onError();
    }

    public static void share(Context context, String pageId, Callback callback) {
        File picture = new File(FileUtils.getWorksDir(context), pageId + ".png");
        // A missing picture ends here with onError, before FileProvider is ever asked for a URI.
        if (!picture.exists()) {
            callback.onError();
            return;
        }
        // The authority is the package name followed by .fileprovider; FileProvider throws
        // IllegalArgumentException when no provider with that authority covers the file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", picture);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_title)));
        // onShared fires once the chooser has started, not when the user picks a target; share
        // never calls onCanceled.
        callback.onShared();
    }
}
