/*
 * Captures the app's first screen. It starts a ContentServer, launches MainActivity, and waits for
 * the library grid to fill and for every visible thumbnail to hold a bitmap. It then draws the
 * decor view into an ARGB bitmap and writes it as a PNG under target. NATIVE graphics mode makes
 * the drawing produce real pixels, and the qualifiers fix a 360 by 720 dp screen at xhdpi so the
 * image size repeats from run to run.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.activity;

import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import contentserver.ContentServer;

/**
 * Not a test: starts the app in its host, Robolectric, against the content server stand-in and
 * writes the screen it opens to target/start-screen.png. Its name keeps it out of the default test
 * run; run it with: mvn -B test -Dtest=StartAppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartAppRun {
    @Test
    public void run() throws Exception {
        ContentServer server = ContentServer.start(0, new File("stubs/content-server/data"));
        // The property is set before the activity is built, so the app's first requests go to this
        // server.
        System.setProperty("api.origin", server.origin());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.library_grid);
            // Waits only for at least one page, not for the exact count the tests expect.
            await(() -> grid.getAdapter().getItemCount() > 0);
            // Lays the grid out, then waits for the thumbnails that it shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A child's page_thumb counts as loaded once its drawable is a BitmapDrawable; any
            // drawable of another type keeps the wait going, up to await's 15 second limit.
            await(() -> {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    ImageView thumb = grid.getChildAt(i).findViewById(R.id.page_thumb);
                    if (!(thumb.getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            });
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; 360 by 720 dp at xhdpi, twice the
            // baseline density, gives 720 by 1440 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Runs even when a wait times out, so the server is stopped and the property cleared
            // in every case.
            System.clearProperty("api.origin");
            server.stop();
        }
    }
}
