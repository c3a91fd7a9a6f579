/*
 * Robolectric tests of the library's data layer against a ContentServer. Each test resets the app
 * singletons, starts the server on the data directory and points the api.origin system property at
 * it, so PageManager, its PageLists and WorkStore all load from that server. shown() is the common
 * entry: it creates a category's list and waits until its pages LiveData is set and the works have
 * loaded, so assertions see pages already linked to their works. The tests cover cache age, hiding
 * finished pages, works surviving a restart, and zip downloads.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import contentserver.ContentServer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import util.DownloadManager.DownloadState;
import util.DownloadManager.DownloadStatus;
import util.FileUtils;

/** The library's data through PageManager, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDataTest {
    // Pages of the "animal" column; the ladybug is locked. The sun is built in (data_good).
    static final String FISH = "de528690506430b5c072ecde";
    static final String LADYBUG = "9a89c91f5bc8e4e3b71a7efc";
    static final String TURTLE = "6dd0ba9e18253ca62271e4ea";
    static final String SUN = "5c9dbf0e396d4c5a4ea35f12";

    /**
     * A new server is started for every test, and origin() gives the base URL the app is pointed
     * at.
     */
    ContentServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The reset comes first and the property follows, so the next getInstance calls build
        // fresh singletons against this server.
        server = ContentServer.start(0, new File("stubs/content-server/data"));
        System.setProperty("api.origin", server.origin());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from reaching a server that has been stopped.
        System.clearProperty("api.origin");
        server.stop();
    }

    /** The category's list as the library asks for it, once its pages are shown. */
    PageList shown(String category) {
        PageList list = PageManager.getInstance(app).getOrCreatePageList(category);
        LiveData<?> pages = list.getPageList();
        // The pages LiveData is awaited first and the works second, so findItem results already
        // carry the Work links that the database holds.
        TestSupport.await(() -> pages.getValue() != null);
        TestSupport.awaitWorksLoaded();
        return list;
    }

    @Test
    public void listLoadsFromNetworkThenFromCache() {
        PageManager pm = PageManager.getInstance(app);
        // Categories from res; RemoteConfig's listener made the lists a page opens from.
        assertEquals("animal", pm.getCategories().getValue().get(2).getTag());
        // getInstance alone must have made these two lists; the later shown call adds only animal.
        assertTrue(pm.pageLists.containsKey("latest") && pm.pageLists.containsKey("data_good"));
        PageList list = shown("animal");
        // Three matches the three animal page ids declared above, the locked ladybug included.
        assertEquals(3, list.pageLiveData.getValue().size());
        assertTrue(list.findItem(LADYBUG).isLock());
        assertNull(list.getErrorLiveData().getValue());
        assertFalse(list.getLoadingLiveData().getValue());
        // Fresh for 20 minutes, then reloaded.
        list.refreshIfStale();
        // The list was just loaded, so refreshIfStale starts nothing and loading stays false.
        assertFalse(list.loading.get());
        // Shifting lastLoadTime back by one full cacheMaxAgeMs, plus the milliseconds already
        // elapsed, ages the list past its limit, so the same call now starts a reload.
        list.lastLoadTime -= PageList.cacheMaxAgeMs;
        list.refreshIfStale();
        assertTrue(list.loading.get());
        // Waiting for that reload to end keeps it from writing into the restart that follows.
        TestSupport.await(() -> !list.loading.get());

        // Next start without the server: the cached pages show and the failed reload is reported.
        System.setProperty("api.origin", "http://127.0.0.1:1");
        // Resetting after the property change makes the new PageManager use the unreachable
        // origin; the files written so far remain, so the cached pages are still there.
        TestSupport.resetSingletons();
        PageList cached = shown("animal");
        // The cached list appears first, and the error arrives only after the network attempt
        // fails, hence the second wait.
        TestSupport.await(() -> cached.getErrorLiveData().getValue() != null);
        assertEquals(3, cached.pageLiveData.getValue().size());
    }

    @Test
    public void hideCompletedHidesFinishedPages() {
        PageList list = shown("animal");
        // Progress 100 makes the fish a finished page; the null is the callback argument, which
        // this test doesn't need.
        PageManager.instance.getWorkStore().setProgress(FISH, 100, null);
        TestSupport.await(() -> list.findItem(FISH).getWork() != null);
        NetworkMonitor settings = NetworkMonitor.getInstance(app);
        settings.setHideCompleted(true);
        // Three pages less the finished fish leaves 2.
        TestSupport.await(() -> list.pageLiveData.getValue().size() == 2);
        assertFalse(list.pageLiveData.getValue().contains(list.findItem(FISH)));
        settings.setHideCompleted(false);
        TestSupport.await(() -> list.pageLiveData.getValue().size() == 3);

        // A finished work that the store loads after the pages were parsed is hidden as well.
        settings.setHideCompleted(true);
        TestSupport.await(() -> list.pageLiveData.getValue().size() == 2);
        // This work goes straight to the database and not through setProgress, so only the
        // loadWorks call below can bring it to the list.
        Work turtle = new Work();
        turtle.setWorkId(TURTLE);
        turtle.setProgress(100);
        WorkStore store = PageManager.instance.getWorkStore();
        // blockingGet waits for the io-thread save, so the row exists before loadWorks reads it.
        Single.fromCallable(() -> store.saveWorkToDb(turtle)).subscribeOn(Schedulers.io()).blockingGet();
        store.loadWorks();
        TestSupport.await(() -> list.findItem(TURTLE).getWork() != null);
        // Fish and turtle are both finished and hidden, leaving only the ladybug: 3 - 2 = 1.
        TestSupport.await(() -> list.pageLiveData.getValue().size() == 1);
    }

    @Test
    public void worksReachPagesAndSurviveRestart() {
        PageList list = shown("animal");
        WorkStore store = PageManager.instance.getWorkStore();
        AtomicInteger turtleSaves = new AtomicInteger();
        store.setProgress(FISH, 50, null);
        // Two saves of the same new page, the first not yet stored; each callback counts one, so
        // the wait below needs 2.
        store.setProgress(TURTLE, 10, ret -> turtleSaves.incrementAndGet());
        store.setProgress(TURTLE, 20, ret -> turtleSaves.incrementAndGet());
        // markUnlocked clears the ladybug's lock in the list, which the wait below checks together
        // with the fish's work and both turtle saves.
        store.markUnlocked(LADYBUG);
        TestSupport.await(() -> list.findItem(FISH).getWork() != null
                && turtleSaves.get() == 2 && !list.findItem(LADYBUG).isLock());
        // Deleted with a null callback; the wait checks that the turtle's page has lost its work
        // link.
        store.deleteWork(TURTLE, null);
        TestSupport.await(() -> list.findItem(TURTLE).getWork() == null);
        // Saved twice before it was stored, the new work was listed once: deleted, it is gone.
        assertEquals(2, store.works.size());

        // Next start: the works come from the database and are linked to the pages again.
        TestSupport.resetSingletons();
        PageList again = shown("animal");
        TestSupport.await(() -> again.findItem(FISH).getWork() != null && !again.findItem(LADYBUG).isLock());
        // 50 is the fish progress that was set before the restart.
        assertEquals(50, again.findItem(FISH).getWork().getProgress());
        assertNull(again.findItem(TURTLE).getWork());
        // Fish and ladybug only: the deleted turtle didn't come back from the database.
        assertEquals(2, WorkStore.instance.works.size());
    }

    @Test
    public void downloadCompletesOrFails() throws Exception {
        PageManager pm = PageManager.getInstance(app);
        shown("latest");
        // The sun's zip counts as downloaded without any request, while the fish's is absent until
        // the queued download below completes.
        assertTrue(pm.isZipDownloaded(SUN));
        assertFalse(pm.isZipDownloaded(FISH));
        // The status LiveData is taken before queueing, and the wait polls that same object for
        // its final state.
        LiveData<DownloadStatus> status = pm.getDownloadStatus(FISH);
        pm.queueDownloadById(FISH);
        // Any state other than RUNNING ends the wait, so a FAIL fails the next assertion instead
        // of running out the timeout.
        TestSupport.await(() -> status.getValue() != null && status.getValue().getState() != DownloadState.RUNNING);
        assertEquals(DownloadState.COMPLETE, status.getValue().getState());
        assertTrue(pm.isZipDownloaded(FISH));
        // The downloaded zip must hold page.svg, the entry the coloring page opens.
        assertNotNull(new ZipFile(FileUtils.getZipPath(app, FISH)).getEntry("page.svg"));

        // The server answers 404 for an unknown page: FAIL, and nothing counts as downloaded.
        RemotePageItem unknown = new RemotePageItem();
        // Only _id and zip are set: the download's URL comes from zip and its status is looked up
        // by _id.
        unknown._id = "unknown";
        unknown.zip = server.origin() + "/zips/unknown.zip";
        pm.queueDownload(unknown);
        LiveData<DownloadStatus> failed = pm.getDownloadStatus("unknown");
        TestSupport.await(() -> failed.getValue() != null && failed.getValue().getState() == DownloadState.FAIL);
        // A failed download leaves nothing that isZipDownloaded counts.
        assertFalse(pm.isZipDownloaded("unknown"));
    }
}
