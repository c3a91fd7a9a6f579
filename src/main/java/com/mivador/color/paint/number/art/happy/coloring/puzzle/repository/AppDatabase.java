/*
 * Declares the Room database with a single Work entity and hands out one instance per process.
 * Room generates the concrete class and the workDao() implementation.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.repository;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

/** The app database: the works table (saved progress and unlocks). */
@Database(entities = {Work.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase instance;

    public abstract WorkDao workDao();

    // Built on first use with the application context and the file works.db; by default Room
    // refuses queries on the main thread, so WorkDao calls must run on a background thread.
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,
                            "works.db").build();
                }
            }
        }
        return instance;
    }
}
