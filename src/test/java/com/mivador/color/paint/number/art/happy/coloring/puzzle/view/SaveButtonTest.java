package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class SaveButtonTest {
    private Application app;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private int galleryRows() {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private void save(SaveButton button, String path) {
        calls.clear();
        button.configure(path, new SaveButton.SaveCallback() {
            public void onSuccess() {
                calls.add("success");
            }

            public void onNoPermission() {
                calls.add("no permission");
            }

            public void onFailure() {
                calls.add("failure");
            }

            public void onStart() {
                calls.add("start");
            }
        });
        button.save();
        await(() -> calls.size() == 2);
    }

    @Test
    public void savePutsThePictureInTheGalleryAndCallsBack() throws Exception {
        File picture = new File(FileUtils.getWorksDir(app), "page1.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // As a layout inflates it in the app's theme, it has the theme's button look.
        SaveButton button = new SaveButton(new ContextThemeWrapper(app, R.style.AppTheme), null);
        assertNotNull(button.getBackground());
        int rows = galleryRows();
        save(button, picture.getPath());
        assertEquals(Arrays.asList("start", "success"), calls);
        assertEquals(rows + 1, galleryRows());

        // A missing picture adds nothing and reports the failure.
        save(button, new File(picture.getParent(), "none.png").getPath());
        assertEquals(Arrays.asList("start", "failure"), calls);
        assertEquals(rows + 1, galleryRows());
        assertEquals("save img fail:Fail save workBitmap to Album", ShadowToast.getTextOfLatestToast());
    }
}
