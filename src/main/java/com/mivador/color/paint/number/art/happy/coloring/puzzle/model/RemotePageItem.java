/*
 * Serializable item for one picture page, as filled by Gson from the data list in RemoteData. It
 * holds a raw id, thumbnail, zip, aspect ratio, tags, lock and built-in flags, and an attached
 * Work. The class has an implicit no-argument constructor, so Gson runs the field initializers.
 * Keys missing from the JSON therefore keep ratio 1, lock false and buildIn false.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RemotePageItem implements Serializable {

    /**
     * Has no setter; it is filled only by deserialization or direct field access and read through
     * getRawId.
     */
    public String _id;
    public String thumb;
    public float ratio = 1f;
    public boolean lock = false;
    public boolean buildIn = false;

    public String zip;
    public ArrayList<String> tags;
    public Work work;

    /**
     * Returns the same field as isLock.
     */
    public boolean getLock() {
        return lock;
    }

    public float getRatio() {
        return ratio;
    }

    public String getRawId() {
        return _id;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getThumb() {
        return thumb;
    }

    public Work getWork() {
        return work;
    }

    public String getZip() {
        return zip;
    }

    public boolean isBuildIn() {
        return buildIn;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * tags is not included in this string.
     */
    @Override
    public String toString() {
        return "RemotePageItem{" +
                "_id='" + _id + '\'' +
                ", thumb='" + thumb + '\'' +
                ", ratio=" + ratio +
                ", lock=" + lock +
                ", buildIn=" + buildIn +
                ", zip='" + zip + '\'' +
                ", work=" + work +
                '}';
    }
}
