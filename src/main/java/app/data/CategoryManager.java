package app.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.CategoryModel;

import java.util.ArrayList;

// SKELETON: to be written by the library data work.
public class CategoryManager {
    public CategoryManager(PageManager pageManager) {
    }

    public void refresh() {
    }

    public LiveData<ArrayList<CategoryModel>> getCategoryLiveData() {
        return new MutableLiveData<>();
    }
}
