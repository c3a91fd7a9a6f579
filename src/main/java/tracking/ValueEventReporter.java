package tracking;

import android.content.Context;

import com.google.android.gms.ads.AdValue;

// SKELETON: to be written by the settings work.
public class ValueEventReporter {
    public static ValueEventReporter getInstance(Context context) {
        return new ValueEventReporter();
    }

    public void reportColorDone(String pageId, String from, int position) {
    }

    public void reportHintUsed(String pageId, String from, int position) {
    }

    public void reportColoringStart(String pageId, String from, int position) {
    }

    public void reportAdValue(AdValue adValue) {
    }
}
