/*
 * Room entity for the works table, keyed by a non-null workId. It stores progress, unlock,
 * favorite and watermark flags and a last-modified timestamp. ratio is marked @Ignore, so it is
 * not saved and holds its default after each load until setRatio is called. compareTo orders works
 * by lastModified so that sorting puts the most recent work first.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "works")
public class Work implements Comparable {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "workId")
    public String workId;

    @ColumnInfo(name = "progress")
    public int progress;

    @ColumnInfo(name = "unlock")
    public boolean unlock;

    @ColumnInfo(name = "favorite")
    public boolean favorite;

    @ColumnInfo(name = "removeWatermark")
    public boolean removeWatermark;

    /**
     * Private, so Room reads and writes it through the getLastModified and setLastModified pair.
     */
    @ColumnInfo(name = "lastModified")
    private long lastModified;

    /**
     * Not a column, so a value set here is lost once the row is reloaded from the database.
     */
    @Ignore
    public float ratio;

    public long getLastModified() {
        return lastModified;
    }

    public int getProgress() {
        return progress;
    }

    public float getRatio() {
        return ratio;
    }

    public String getWorkId() {
        return workId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isRemoveWatermark() {
        return removeWatermark;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setRemoveWatermark(boolean removeWatermark) {
        this.removeWatermark = removeWatermark;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    @Override
    public String toString() {
        return "Work{" +
                ", workId='" + workId + '\'' +
                ", progress=" + progress +
                ", unlock=" + unlock +
                ", favorite=" + favorite +
                ", removeWatermark=" + removeWatermark +
                ", lastModified=" + lastModified +
                ", ratio=" + ratio +
                '}';
    }

    // Newest first.
    @Override
    public int compareTo(@NonNull Object o) {
        if (o instanceof Work) {
            Work work = (Work) o;
            // The arguments are reversed. For this=100 and other=200, Long.compare(200, 100) is
            // positive, so this sorts after the other: larger timestamps come first.
            return Long.compare(work.lastModified, this.lastModified);
        }
        // Any non-Work argument compares as equal.
        return 0;
    }
}
