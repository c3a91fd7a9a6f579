/*
 * Room generates the implementation of these three operations on the works table; none returns
 * LiveData, so callers have to query again after a write.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.repository;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

import java.util.List;

@Dao
public interface WorkDao {
    /** Newest first. */
    @Query("SELECT * FROM works ORDER BY lastModified DESC")
    List<Work> getAll();

    /**
     * REPLACE overwrites any row with the same primary key, so saving a work again updates it in
     * place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Work work);

    @Delete
    void delete(Work work);
}
