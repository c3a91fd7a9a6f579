/*
 * Exposes the category list from the page repository to the library host screen. Apart from the
 * repository reference it gets at construction, it holds no state of its own.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.data.PageManager;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.CategoryModel;

import java.util.ArrayList;

public class LibraryHostViewModel extends AndroidViewModel {
    private static final String TAG = "LibraryHostViewModel";
    private PageManager dataRepository;

    public LibraryHostViewModel(@NonNull Application application) {
        super(application);
        this.dataRepository = PageManager.getInstance(application.getApplicationContext());
    }

    public LiveData<ArrayList<CategoryModel>> getCategories() { return dataRepository.getCategories(); }
}
