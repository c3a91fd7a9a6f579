package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

import java.io.File;

/** Sends the saved picture Documents/outputs/<id>.png to a chooser through the app's FileProvider. */
public class ShareHelper {
    // As declared for the provider in the manifest.
    public static final String AUTHORITY = "com.mivador.color.paint.number.art.happy.coloring.puzzle.fileprovider";

    public interface Callback {
        void onCanceled();

        void onShared();

        void onError();
    }

    public static void share(Context context, String pageId, Callback callback) {
        File picture = new File(FileUtils.getWorksDir(context), pageId + ".png");
        if (!picture.exists()) {
            callback.onError();
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, picture);
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, context.getString(R.string.share_title));
            context.startActivity(chooser);
            callback.onShared();
        } catch (RuntimeException e) {
            Logger.log(Log.WARN, "ShareHelper", "share fail:" + pageId, e);
            callback.onError();
        }
    }
}
