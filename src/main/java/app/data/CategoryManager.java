/*
 * Builds the library's category list from two parallel string arrays in the app's resources and
 * publishes it through a LiveData. The constructor loads the list right away, so an observer
 * receives a value as soon as it subscribes. refresh() rebuilds the whole list and replaces the
 * posted value, and it uses the PageManager only to reach a Context.
 */
package app.data;

import android.content.res.Resources;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.CategoryModel;

import java.util.ArrayList;

/** The library's categories: data in res, the string arrays category_ids and category_titles. */
public class CategoryManager {
    public PageManager pageManager;
    public MutableLiveData<ArrayList<CategoryModel>> categoryLiveData = new MutableLiveData<>();

    public CategoryManager(PageManager pageManager) {
        this.pageManager = pageManager;
        refresh();
    }

    /**
     * Pairs ids[i] with titles[i] by index, so both arrays must be in the same order, and titles
     * must have at least as many entries as ids. setValue must be called on the main thread.
     */
    public void refresh() {
        Resources res = pageManager.getContext().getResources();
        String[] ids = res.getStringArray(R.array.category_ids);
        String[] titles = res.getStringArray(R.array.category_titles);
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            categories.add(new CategoryModel(titles[i], ids[i]));
        }
        categoryLiveData.setValue(categories);
    }

    public LiveData<ArrayList<CategoryModel>> getCategoryLiveData() {
        return categoryLiveData;
    }
}
