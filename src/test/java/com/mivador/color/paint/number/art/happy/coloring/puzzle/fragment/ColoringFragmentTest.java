/*
 * Tests ColoringFragment in a minimal host activity under Robolectric, with native graphics so the
 * surface's drawn pixels can be read. Each test resets the singletons, writes a zip holding
 * page.svg under Documents/zips as <id>.zip and starts the host; open() then waits until the
 * fragment reports progress and the works have loaded. tap() and pixel() turn a point in the 100
 * by 100 page units into view coordinates through the surface's content bounds, so the checks
 * don't depend on the screen size. The tests cover download, fills, completion, save and restore,
 * hints with rewards, and a broken zip.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment;

import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.await;
import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.awaitWorksLoaded;
import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.svg.SVGParseException;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.data.WorkStore;
import filler.FillerFactory;
import host.InsetsProvider;
import util.DownloadManager;
import util.HintCounter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringFragmentTest {
    /**
     * One page id shared by every zip, work and task file these tests write.
     */
    private static final String ID = "p1";
    // A 100 x 100 page: red (1) top left and bottom left, green (2) top right and the upper
    // triangle of the bottom right square, blue (3) its lower triangle; line art on top.
    private static final String SVG = "<svg viewBox=\"0 0 100 100\">"
            + "<path d=\"M0 0H50V50H0Z\" fill=\"#ff0000\"/>"
            + "<path d=\"M50 0H100V50H50Z\" fill=\"#00ff00\"/>"
            + "<path d=\"M0 50H50V100H0Z\" fill=\"#ff0000\"/>"
            + "<path d=\"M50 50L50 100L100 100Z\" fill=\"#0000ff\"/>"
            + "<path d=\"M50 50L100 50L100 100Z\" fill=\"#00ff00\"/>"
            + "<path d=\"M50 0V100M0 50H100\" fill=\"none\" stroke=\"#000000\"/></svg>";

    /**
     * Set in setUp after the reset; every file the tests write lives under its files directory.
     */
    private Application app;

    /** Hosts the page on the back stack; a rewarded ad is always ready and pays at once. */
    public static class Host extends FragmentActivity implements InsetsProvider {
        /**
         * Created together with the activity, so tests reach the fragment through the host; its
         * arguments are the page id, the source pages_latest, position 0 and false.
         */
        final ColoringFragment page = ColoringFragment.newInstance(ID, "pages_latest", 0, false);

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Added to the back stack, so when the fragment leaves on its own the stack pops and
            // isAdded turns false.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page)
                    .addToBackStack(null).commit();
        }

        /**
         * Empty insets, so the page gets the whole window.
         */
        public Rect getInsets() {
            return new Rect();
        }

        public void onColoringPageOpened() {
        }

        public void onColoringPageClosed() {
        }

        public boolean isRewardReady() {
            return true;
        }

        public void loadRewardAd() {
        }

        /**
         * The action string is ignored and the reward goes straight back to the page, with no ad
         * shown.
         */
        public void showRewardAd(String action) {
            page.onRewardEarned();
        }

        /**
         * Reports no interstitial as ready.
         */
        public boolean isInterstitialReady() {
            return false;
        }

        public void showInterstitial() {
        }
    }

    @Before
    public void setUp() {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void downloadsThenOpensToTheColorScene() throws IOException {
        // No zip exists yet, so the download layout is the root's child.
        ColoringFragment page = start(); // no zip yet
        assertSame(page.rootView, page.downloadLayout.getParent());
        // The manager's LiveData is mutable, so setting values here drives the fragment just as a
        // real download would.
        MutableLiveData<DownloadManager.DownloadStatus> status =
                (MutableLiveData<DownloadManager.DownloadStatus>) DownloadManager.getInstance(app).getDownloadStatus(ID);
        status.setValue(new DownloadManager.DownloadStatus(DownloadManager.DownloadState.RUNNING, 3));
        // A RUNNING status of 3 puts the bar at 10, so the fragment maps the raw progress rather
        // than copying it.
        assertEquals(10, page.downloadProgress.getProgress());
        // The zip is written before COMPLETE is set, because the fragment opens it once the
        // download completes.
        File zip = writeZip("page.svg", SVG);
        status.setValue(new DownloadManager.DownloadStatus(DownloadManager.DownloadState.COMPLETE, 100));
        // hasProgress turns true once the page has been loaded and set up for coloring.
        await(() -> page.hasProgress);
        awaitWorksLoaded();
        idle(100);
        assertSame(page.rootView, page.colorLayout.getParent());
        // Five areas, two red, two green and one blue, so the labels read 2, 2 and 1 left.
        assertEquals("1\n2 left", label(page, 1));
        assertEquals("2\n2 left", label(page, 2));
        assertEquals("3\n1 left", label(page, 3));
        assertEquals(0, page.colorProgress.getProgress());
        // The hint button's second child shows the hint count, 3 on a fresh start.
        assertEquals("3", ((TextView) page.hintButton.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, page.adBounceView.getVisibility());
        // An unfilled area draws white, while the point 50,25 on the vertical line is dark; a red
        // below 80, rather than an exact value, allows for anti-aliasing.
        assertEquals(Color.WHITE, pixel(page, 10, 10));
        assertTrue(Color.red(pixel(page, 50, 25)) < 80); // line art

        // With the zip deleted and the status set to FAIL, the next fragment finds no page and a
        // failed download.
        zip.delete();
        status.setValue(new DownloadManager.DownloadStatus(DownloadManager.DownloadState.FAIL, 0));
        ColoringFragment failed = start();
        idle(500);
        // A failed download shows the download_fail toast, and the fragment removes itself.
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isAdded());
    }

    @Test
    public void fillsOnlyAnAreaOfTheSelectedNumber() throws IOException {
        ColoringFragment page = open(SVG);
        // With no number selected the tap fills nothing.
        tap(page, 10, 10); // no number selected
        select(page, 2);
        tap(page, 60, 90); // number 3, inside the same bounds as the green triangle
        // The number 3 area is refused while 2 is selected, so progress stays 0.
        assertEquals(0, page.colorProgress.getProgress());
        // An unfilled area of the selected number is painted with the hint pattern, whose pixel is
        // one of two greys.
        int hint = pixel(page, 90, 10); // green square, unfilled: the hint pattern
        assertTrue(hint == Color.parseColor("#dddddd") || hint == Color.parseColor("#aaaaaa"));
        // 70,55 lies in the green upper triangle: 1 of 5 areas filled gives 20, and green drops to
        // 1 left.
        tap(page, 70, 55);
        assertEquals(20, page.colorProgress.getProgress());
        assertEquals("2\n1 left", label(page, 2));
        assertEquals(Color.GREEN, pixel(page, 70, 55));
        // The blue triangle beside it stays white.
        assertEquals(Color.WHITE, pixel(page, 60, 90));
        // Only the successful fill played a tone; the refused taps played none.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void completingEveryAreaShowsTheDoneScene() throws IOException {
        ColoringFragment page = open(SVG);
        select(page, 1);
        tap(page, 10, 10);
        // Both red areas are now filled, so number 1's button leaves the panel and its tag lookup
        // returns null.
        tap(page, 10, 90);
        assertNull(page.numberPanel.findViewWithTag(1));
        tap(page, 90, 10); // auto next selected 2, then 3
        tap(page, 70, 55);
        // The green and blue triangles complete all five areas: 5 × 20 = 100.
        tap(page, 60, 90);
        assertEquals(100, page.colorProgress.getProgress());
        // Full progress swaps the root's child to the done layout.
        assertSame(page.rootView, page.doneLayout.getParent());
        idle(6000); // the picture moves into its frame, then replays
        assertEquals(View.VISIBLE, page.photoFrame.getVisibility());
        assertEquals(View.VISIBLE, page.shareContainer.getVisibility());
        assertEquals(View.VISIBLE, page.playButton.getVisibility());
        // The first finished picture makes the rate-us dialog due.
        assertNotNull(page.getParentFragmentManager().findFragmentByTag("RateUsFragment"));
        // Continue leaves the page, popping it from the host's back stack.
        page.continueButton.performClick();
        idle(100);
        assertFalse(page.isAdded());
    }

    @Test
    public void leavingSavesAndReopeningRestoresTheFills() throws IOException {
        ColoringFragment page = open(SVG);
        select(page, 1);
        tap(page, 10, 10);
        // Going back saves the work asynchronously, so the store is polled until it appears.
        page.goBackButton.performClick();
        WorkStore store = WorkStore.getInstance(app);
        await(() -> store.getWork(ID) != null);
        assertFalse(page.isAdded());
        Work work = store.getWork(ID);
        // One of five areas filled gives 20.
        assertEquals(20, work.getProgress());
        File documents = new File(app.getFilesDir(), "Documents");
        // The tasks file holds the filled area ids as a JSON array of strings, here the single id
        // 0.
        assertEquals("[\"0\"]", new String(Files.readAllBytes(new File(documents, "tasks/" + ID).toPath()),
                StandardCharsets.UTF_8));
        // Leaving also writes a nonempty PNG of the picture under Documents/outputs.
        assertTrue(new File(documents, "outputs/" + ID + ".png").length() > 0);

        // open(null) keeps the zip written before, so the page restarts from the saved work: same
        // progress, one red left and red at 10,10.
        ColoringFragment again = open(null);
        assertEquals(20, again.colorProgress.getProgress());
        assertEquals("1\n1 left", label(again, 1));
        assertEquals(Color.RED, pixel(again, 10, 10));
    }

    @Test
    public void aHintZoomsToAnAreaAndRewardsRefillTheHints() throws IOException {
        // One hint to start with, so a single use empties the count.
        HintCounter.saveHintCount(app, 1);
        ColoringFragment page = open(SVG);
        // Width of the page as fitted to the view, kept to compare zoom levels against.
        float fitted = page.surface.getContentBounds().width();
        // The hint zooms in on an area, widening the content; with the count at 0 the button shows
        // AD.
        page.hintButton.performClick();
        idle(1000);
        assertEquals(0, HintCounter.getHintCount(app));
        assertEquals("AD", ((TextView) page.hintButton.getChildAt(1)).getText().toString());
        assertTrue(page.surface.getContentBounds().width() > fitted);
        assertEquals(View.VISIBLE, page.scaleButton.getVisibility());
        // The scale button fits the page back to its first width, within 0.01, and hides itself.
        page.scaleButton.performClick();
        idle(1000);
        assertEquals(fitted, page.surface.getContentBounds().width(), 0.01f);
        assertEquals(View.INVISIBLE, page.scaleButton.getVisibility());

        page.hintButton.performClick(); // none left: the rewarded ad pays 1
        idle(2000);
        assertEquals(1, HintCounter.getHintCount(app));
        assertEquals("1", ((TextView) page.hintButton.getChildAt(1)).getText().toString());
        page.adBounceView.performClick(); // the floating ad pays 2
        idle(2000);
        // 1 + 2 = 3 hints.
        assertEquals(3, HintCounter.getHintCount(app));
    }

    @Test
    public void aBrokenZipIsTrashedAndThePageLeft() throws IOException {
        // The path data stops short and the tags are never closed, so the page can't be parsed.
        File zip = writeZip("page.svg", "<svg viewBox=\"0 0 10 10\"><path d=\"M0 0");
        ColoringFragment page = start();
        // After the failed parse the fragment leaves on its own.
        await(() -> !page.isAdded());
        assertFalse(zip.exists());
        // The broken zip is moved from Documents/zips into trash_zips under the same name.
        assertTrue(new File(app.getFilesDir(), "trash_zips/" + ID + ".zip").exists());

        String path = writeZip("page.svg", "<svg><path d=\"M0 0H1V1Z\" fill=\"#000000\"/></svg>").getPath();
        // An SVG without a viewBox fails with SVGParseException.
        assertThrows(SVGParseException.class, () -> FillerFactory.fromFile(app, path, null));
        String noSvg = writeZip("other.txt", SVG).getPath();
        // A zip without a page.svg entry fails with a plain IOException instead.
        assertThrows(IOException.class, () -> FillerFactory.fromFile(app, noSvg, null));
    }

    private static ColoringFragment start() {
        // Builds the host through resume; 100 ms of looper time lets the fragment transaction and
        // its first loads run.
        ColoringFragment page = Robolectric.buildActivity(Host.class).setup().get().page;
        idle(100);
        return page;
    }

    private ColoringFragment open(String svg) throws IOException {
        if (svg != null) {
            // With null, the zip from an earlier open stays in place, as when a page is reopened.
            writeZip("page.svg", svg);
        }
        ColoringFragment page = start();
        await(() -> page.hasProgress);
        awaitWorksLoaded();
        idle(100);
        return page;
    }

    private File writeZip(String entry, String text) throws IOException {
        // The fragment looks for the page's zip at this path under the files directory.
        File zip = new File(app.getFilesDir(), "Documents/zips/" + ID + ".zip");
        zip.getParentFile().mkdirs();
        // One entry only; the stream is closed before returning, so the zip is complete on disk.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running delayed tasks and animation frames that
        // fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String label(ColoringFragment page, int number) {
        // Number buttons are tagged with their number; once a number is done its button is gone
        // and this call throws.
        return ((TextView) page.numberPanel.findViewWithTag(number)).getText().toString();
    }

    private static void select(ColoringFragment page, int number) {
        page.numberPanel.findViewWithTag(number).performClick();
        idle(10);
    }

    /** Taps the page's view at a point of the picture (page units), then lets the fill run. */
    private static void tap(ColoringFragment page, float x, float y) {
        RectF content = page.surface.getContentBounds(); // the surface fills the page's view
        // A down and an up at the same point make a tap; x maps as content.left + width × x / 100,
        // so left 20, width 700 and x 70 give 510.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    content.left + content.width() * x / 100, content.top + content.height() * y / 100, 0));
        }
        // One second lets the fill and the updates it posts run before pixels or labels are
        // checked.
        idle(1000);
    }

    /** The surface's pixel at a point of the page (page units). */
    private static int pixel(ColoringFragment page, float x, float y) {
        // Draws the whole surface into a bitmap of its size; the point is mapped the same way as
        // in tap, and the int casts drop the fraction.
        Bitmap bitmap = Bitmap.createBitmap(page.surface.getWidth(), page.surface.getHeight(),
                Bitmap.Config.ARGB_8888);
        page.surface.draw(new Canvas(bitmap));
        RectF content = page.surface.getContentBounds();
        return bitmap.getPixel((int) (content.left + content.width() * x / 100),
                (int) (content.top + content.height() * y / 100));
    }
}
