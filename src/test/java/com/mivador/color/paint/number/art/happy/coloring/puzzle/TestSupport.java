/*
 * Helpers shared by the Robolectric tests. resetSingletons clears every static instance, the
 * ViewModel factory's cached one included, so the next getInstance builds against the current
 * test's Application and api.origin. await spins the main looper with short sleeps until a
 * condition holds or 15 seconds pass. awaitWorksLoaded is await applied to WorkStore's works
 * LiveData.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.repository.AppDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.data.NetworkMonitor;
import app.data.PageManager;
import app.data.RemoteConfig;
import app.data.WorkStore;
import util.DownloadManager;

/** Shared by the tests: fresh singletons for each test's new Application, and waiting on Rx work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Drops the shared instances so that each test starts from its own Application and files. */
    public static void resetSingletons() {
        // The view model factory keeps the first Application it was given: AndroidViewModels too.
        try {
            // sInstance is the factory's private static field; nulling it by reflection forces a
            // new factory bound to the next Application. If the field can't be found or set, the
            // reset fails with an AssertionError instead of going on with the old instance.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Only the instances named here are cleared; a singleton not listed would carry the
        // previous test's Application and origin into the next one.
        PageManager.instance = null;
        WorkStore.instance = null;
        NetworkMonitor.instance = null;
        RemoteConfig.instance = null;
        DownloadManager.instance = null;
        // The database is closed before its reference is dropped, because once the field is null
        // nothing else here could close it.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    /**
     * Waits for the works to load from the database: a work saved before that is dropped again
     * when the load replaces the works, as it does on a device.
     */
    public static void awaitWorksLoaded() {
        // A null value means the works haven't loaded yet; the instance check covers a WorkStore
        // that hasn't been created.
        await(() -> WorkStore.instance != null && WorkStore.instance.getWorksLiveData().getValue() != null);
    }

    /** Runs the main looper until the condition holds; work on io threads runs meanwhile. */
    public static void await(BooleanSupplier condition) {
        // The 15 second deadline turns a condition that never holds into a test failure instead of
        // a hang.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs the main-thread tasks that were posted, such as LiveData updates, and
            // the 10 ms sleep gives io threads time to post more before the condition is checked
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after success flushes the tasks posted by the work that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
