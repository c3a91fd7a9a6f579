package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private final StringBuilder result = new StringBuilder();
    private final ShareHelper.Callback callback = new ShareHelper.Callback() {
        public void onCanceled() {
            result.append("canceled");
        }

        public void onShared() {
            result.append("shared");
        }

        public void onError() {
            result.append("error");
        }
    };

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void shareSendsTheSavedPictureToAChooser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] png = {9, 8, 7};
        Files.write(new File(FileUtils.getWorksDir(activity), "page2.png").toPath(), png);
        ShareHelper.share(activity, "page2", callback);
        assertEquals("shared", result.toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(png, in.readAllBytes());
        }
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A page with no saved picture starts nothing and reports the error.
        result.setLength(0);
        ShareHelper.share(activity, "page3", callback);
        assertEquals("error", result.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
