/*
 * A PageList for one category id; the id and the hide-finished flag go straight to PageList.
 */
package app.data;

/** The page list of one library category. */
public class CategoryPageList extends PageList {
    public CategoryPageList(PageManager pageManager, String category, boolean hideFinished) {
        super(pageManager, category, hideFinished);
    }
}
