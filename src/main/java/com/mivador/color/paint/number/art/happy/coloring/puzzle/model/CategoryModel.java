/*
 * Pairs a display title with an id; getTag returns that same id, so tag and id are always equal.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.model;

public class CategoryModel {
    public String title;
    public String id;

    public CategoryModel(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTag() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
