/*
 * Drives MainActivity's library screen under Robolectric against a ContentServer. setUp starts the
 * activity and waits until the first tab's grid holds all nine pages and the works have loaded.
 * tap() finds a page among the grid's attached children by id, or the first unlocked page when id
 * is null; it checks the page's lock icon and clicks it. top() returns the fragment in the main
 * container, which is null while the library shows. The tests cover tabs, opening and leaving a
 * page, the interstitial, a failed refresh, and unlocking through the reward dialog.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.activity;

import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment.ColoringFragment;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.data.PageManager;
import app.data.WorkStore;
import contentserver.ContentServer;
import util.HintCounter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same locked page id the data tests use; its grid item shows the lock icon until a reward
     * unlocks it.
     */
    private static final String LOCKED = "9a89c91f5bc8e4e3b71a7efc";
    private ContentServer server;
    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = ContentServer.start(0, new File("stubs/content-server/data"));
        System.setProperty("api.origin", server.origin());
        // setup() runs the activity through create, start and resume, so the library grid exists
        // and has started loading.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.library_grid);
        // The "latest" tab comes first and lists every page of the stand-in.
        await(() -> grid.getAdapter().getItemCount() == 9);
        // Waiting for the works as well means lock flags and work links are settled before any
        // test taps.
        TestSupport.awaitWorksLoaded();
    }

    @After
    public void tearDown() {
        System.clearProperty("api.origin");
        server.stop();
    }

    /** Taps the grid's page with this id; returns its position. */
    private int tap(String id, boolean locked) {
        // A second of looper time lets the grid lay out its children; only attached children are
        // searched, so the wanted page must be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PageManager pages = PageManager.getInstance(activity.getApplication());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            int position = grid.getChildAdapterPosition(item);
            // Positions are mapped back into the latest list, so tap assumes the latest tab is
            // showing.
            RemotePageItem page = pages.getOrCreatePageList("latest").pageList.get(position);
            if (id == null ? !page.isLock() : id.equals(page.getRawId())) {
                // The lock icon must match the expected state before the click, so a stale lock
                // shows up as an assertion failure.
                assertEquals(locked, item.findViewById(R.id.page_lock).getVisibility() == View.VISIBLE);
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return position;
            }
        }
        throw new AssertionError("no such page in the grid");
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void startsWithTheLibraryAndOpensTappedPage() {
        ViewGroup tabs = activity.findViewById(R.id.library_tabs);
        assertEquals(5, tabs.getChildCount()); // four categories and "My works"
        tabs.getChildAt(2).performClick(); // animal
        // Three animal pages against nine in latest confirm that the adapter switched lists.
        await(() -> grid.getAdapter().getItemCount() == 3);
        tabs.getChildAt(0).performClick();
        await(() -> grid.getAdapter().getItemCount() == 9);

        int position = tap(null, false);
        assertTrue(top() instanceof ColoringFragment);
        Bundle args = top().getArguments();
        // The arguments name the source list by key and the page's position in it, the same
        // position tap returned.
        assertEquals("pages_latest", args.getString("from"));
        assertEquals(position, args.getInt("position"));
        // Opening a page hides the library view beneath it.
        assertEquals(View.GONE, activity.findViewById(R.id.library).getVisibility());

        // The coloring page takes the back press and leaves through ActivityChecker.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The back press removes the fragment and shows the library again.
        assertNull(top());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library).getVisibility());

        // An interstitial is ready here, and showing it records a nonzero last-interstitial time
        // in HintCounter.
        assertTrue(activity.isInterstitialReady());
        activity.showInterstitial();
        assertTrue(HintCounter.getLastInterstitialTime(activity) > 0);

        // A refresh that fails shows its error.
        server.stop();
        activity.findViewById(R.id.library_refresh).performClick();
        await(() -> activity.findViewById(R.id.library_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void lockedPageOpensOnlyThroughTheReward() {
        WorkStore works = WorkStore.getInstance(activity.getApplication());
        // Tapping the locked page opens no fragment; it raises the reward dialog.
        tap(LOCKED, true);
        Dialog offer = ShadowDialog.getLatestDialog();
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining closes the dialog, opens nothing and stores no work for the page.
        assertFalse(offer.isShowing());
        assertNull(top());
        assertNull(works.getWork(LOCKED));

        // The second attempt accepts the offer, and the reward both opens the page and unlocks it.
        tap(LOCKED, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top() instanceof ColoringFragment);
        assertEquals(LOCKED, top().getArguments().getString("id"));
        // The unlock is saved as a work with isUnlock set; the save is asynchronous, hence the
        // await.
        await(() -> works.getWork(LOCKED) != null && works.getWork(LOCKED).isUnlock());

        // Back in the library the page has lost its lock, and "My works" holds it.
        activity.onBackPressed();
        // Now tapped with locked false, so the lock icon must be hidden.
        tap(LOCKED, false);
        activity.onBackPressed();
        ((ViewGroup) activity.findViewById(R.id.library_tabs)).getChildAt(4).performClick();
        // The fifth tab lists works only, and the unlocked page is the sole work, so one item.
        await(() -> grid.getAdapter().getItemCount() == 1);
    }
}
