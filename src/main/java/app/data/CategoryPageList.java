package app.data;

// SKELETON: to be written by the library data work.
public class CategoryPageList extends PageList {
    public CategoryPageList(PageManager pageManager, String category, boolean hideFinished) {
        super(pageManager, category, hideFinished);
    }
}
