/*
 * Names the RxJava schedulers the app uses in one place: the shared io pool, the Android main
 * thread, and the single-thread scheduler, whose one worker runs tasks one at a time in submission
 * order.
 */
package util;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's schedulers: io for files, database and network, the main thread for views and
 * LiveData, and one background thread that keeps store callbacks in order.
 */
public class AppSchedulers {
    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler background() {
        return Schedulers.single();
    }
}
