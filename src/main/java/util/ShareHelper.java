package util;

import android.content.Context;

// SKELETON: to be written by the settings work.
public class ShareHelper {
    public interface Callback {
        void onCanceled();

        void onShared();

        void onError();
    }

    public static void share(Context context, String pageId, Callback callback) {
    }
}
