/*
 * Hosts the library screen and stacks the coloring page and the settings over it as fragments in
 * main_container; the library is hidden while the back stack is non-empty. A row of tabs, one per
 * category plus a last My works tab, picks what the two-column grid shows: a category's page list
 * from LibraryViewModel, or saved works from WorkViewModel mapped back to their pages. A locked
 * page offers a rewarded ad, and the reward unlocks and opens the page. One rewarded ad and one
 * interstitial are loaded ahead of time and shown on request from fragments through
 * InsetsProvider.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment.ColoringFragment;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment.SettingFragment;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.CategoryModel;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.RoundProgressView;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.SpaceItemDecoration;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.LibraryHostViewModel;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.LibraryViewModel;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.WorkViewModel;

import java.util.ArrayList;

import base.BackPressAware;
import host.InsetsProvider;
import util.HintCounter;
import util.ToastUtils;

/**
 * The start: the library (category tabs, the chosen category's pages, "My works") with the
 * coloring page and the settings opened on top of it, and the ads that the pages show.
 */
public class MainActivity extends AppCompatActivity implements InsetsProvider {
    /**
     * Tab id for My works; select() checks for it before treating an id as a category, so a
     * category using this same id would open My works instead.
     */
    private static final String MY_WORKS = "my_works";
    /** The rewarded ad's action when a locked page offers it. */
    private static final String UNLOCK = "unlock_page";

    /**
     * The latest system-bar insets, written by the insets listener and returned by getInsets();
     * all zero until the first insets arrive.
     */
    private final Rect insets = new Rect();
    private final PageAdapter adapter = new PageAdapter();
    private LibraryViewModel libraryViewModel;
    private WorkViewModel workViewModel;
    private View library;
    private ViewGroup tabs;
    private View loading;
    private TextView error;
    /** The chosen tab: a category id or MY_WORKS. */
    private String category;
    /** The locked page that offered the rewarded ad; its reward unlocks and opens it. */
    private RemotePageItem lockedPage;
    /**
     * Grid position of lockedPage, passed to the coloring page when the reward opens it.
     */
    private int lockedPosition;
    /**
     * Null while no ad is loaded and again right after one is shown; isRewardReady reads this
     * field.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages draw under the system bars and move their own views by getInsets().
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_main);
        library = findViewById(R.id.library);
        tabs = findViewById(R.id.library_tabs);
        loading = findViewById(R.id.library_loading);
        error = findViewById(R.id.library_error);
        // The library view is padded by the bar sizes itself, while fragments on top read the same
        // values from getInsets().
        ViewCompat.setOnApplyWindowInsetsListener(library, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            insets.set(bars.left, bars.top, bars.right, bars.bottom);
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return windowInsets;
        });
        // The library hides while a page is open on top of it, also one restored with the activity.
        FragmentManager.OnBackStackChangedListener hideLibrary = () -> library.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().addOnBackStackChangedListener(hideLibrary);
        // The listener fires only on later changes, so it is run once by hand to match a back
        // stack that was already restored.
        hideLibrary.onBackStackChanged();

        RecyclerView grid = findViewById(R.id.library_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.start_space)));
        grid.setAdapter(adapter);
        findViewById(R.id.library_refresh).setOnClickListener(v -> libraryViewModel.refresh());
        findViewById(R.id.library_settings).setOnClickListener(v -> openOnTop(new SettingFragment()));

        ViewModelProvider provider = new ViewModelProvider(this);
        libraryViewModel = provider.get(LibraryViewModel.class);
        workViewModel = provider.get(WorkViewModel.class);
        // Every new category list rebuilds the tabs and reselects one.
        provider.get(LibraryHostViewModel.class).getCategories().observe(this, this::showTabs);
        // Both ads start loading here, so one is often ready by the time a page asks for it.
        loadRewardAd();
        loadInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Categories, and the lists whose cache has grown old.
        libraryViewModel.getDataRepository().refreshAll();
    }

    /**
     * Adds one tab per category and then a last My works tab, so the loop runs categories.size() +
     * 1 times: with 3 categories, indexes 0 to 2 come from the list and index 3 is My works. It
     * then reselects the current tab, or the first category on the first call, which then needs at
     * least one category.
     */
    private void showTabs(ArrayList<CategoryModel> categories) {
        tabs.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.start_tab_padding);
        for (int i = 0; i <= categories.size(); i++) {
            String id = i < categories.size() ? categories.get(i).id : MY_WORKS;
            TextView tab = new TextView(this);
            tab.setText(i < categories.size() ? categories.get(i).getTitle() : getString(R.string.start_my_works));
            tab.setPadding(padding, padding, padding, padding);
            // The tag holds the tab's id so that select() can find which tab to highlight.
            tab.setTag(id);
            tab.setOnClickListener(v -> select(id));
            tabs.addView(tab);
        }
        select(category != null ? category : categories.get(0).id);
    }

    /**
     * Highlights the tab whose tag equals id, detaches the observers of the previous selection,
     * and then observes either the works list or the category's pages, refresh flag and error
     * message. The loading and error views are hidden first, and only the new observers can show
     * them again.
     */
    private void select(String id) {
        category = id;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setBackgroundColor(id.equals(tab.getTag())
                    ? ContextCompat.getColor(this, R.color.start_tab_selected) : Color.TRANSPARENT);
        }
        // The view model swaps its LiveData with the category, so the old ones lose their observers.
        if (libraryViewModel.getPageList() != null) {
            libraryViewModel.getPageList().removeObservers(this);
            libraryViewModel.getIsRefreshing().removeObservers(this);
            libraryViewModel.getErrorMessage().removeObservers(this);
        }
        // The works observer is removed on every switch, so leaving My works stops it from
        // overwriting the grid.
        workViewModel.getWorksLiveData().removeObservers(this);
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        if (MY_WORKS.equals(id)) {
            workViewModel.getWorksLiveData().observe(this, this::showWorks);
            return;
        }
        // Must run before the observe calls below, because the getters return the LiveData of the
        // category set here.
        libraryViewModel.setCateId(id);
        libraryViewModel.getPageList().observe(this, adapter::show);
        libraryViewModel.getIsRefreshing().observe(this, on -> loading.setVisibility(on ? View.VISIBLE : View.GONE));
        // A null message hides the error view, so clearing the message also clears the error
        // shown.
        libraryViewModel.getErrorMessage().observe(this, message -> {
            error.setText(message);
            error.setVisibility(message == null ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Works whose page is not found are skipped, so the grid can show fewer items than there are
     * works; a null list gives an empty grid.
     */
    private void showWorks(ArrayList<Work> works) {
        // A work shows as its page from the lists, which holds the thumbnail.
        ArrayList<RemotePageItem> pages = new ArrayList<>();
        for (Work work : works == null ? new ArrayList<Work>() : works) {
            RemotePageItem page = libraryViewModel.getDataRepository().findPageItem(work.getWorkId());
            if (page != null) {
                pages.add(page);
            }
        }
        adapter.show(pages);
    }

    /**
     * An unlocked page opens at once, without the dialog.
     */
    private void onPageClick(RemotePageItem page, int position) {
        if (!page.isLock()) {
            openPage(page.getRawId(), position);
            return;
        }
        // Only the rewarded ad's reward unlocks the page; Cancel leaves it locked.
        new AlertDialog.Builder(this)
                .setMessage(R.string.start_unlock_ask)
                .setPositiveButton(R.string.start_watch, (d, w) -> {
                    // With no ad loaded yet, the user sees a notice and a new load starts; the
                    // page stays locked.
                    if (!isRewardReady()) {
                        ToastUtils.show(this, R.string.tip_no_ad);
                        loadRewardAd();
                        return;
                    }
                    // The page and its position are kept in fields because the reward comes later,
                    // in onReward.
                    lockedPage = page;
                    lockedPosition = position;
                    showRewardAd(UNLOCK);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openPage(String id, int position) {
        // The list key is pages_ followed by the selected tab's id, for example pages_animals on a
        // tab with id animals.
        openOnTop(ColoringFragment.newInstance(id, "pages_" + category, position, true));
    }

    /**
     * Adds the fragment over whatever is already in main_container and records it on the back
     * stack, so Back removes it, and an empty stack shows the library again.
     */
    private void openOnTop(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * findFragmentById returns the fragment most recently added to main_container, which is the
     * one on top.
     */
    private Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The top fragment gets the press first; the default handling pops the back stack or closes
     * the activity only when that fragment is not BackPressAware or does not consume the press.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (!(top instanceof BackPressAware) || !((BackPressAware) top).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public Rect getInsets() {
        return insets;
    }

    @Override
    public void onColoringPageOpened() {
        // The screen stays on while a page is being colored.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onColoringPageClosed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean isRewardReady() {
        return rewardedAd != null;
    }

    /**
     * The ad is stored only when loading succeeds; a failed load leaves the field null, and
     * nothing tries again until loadRewardAd is called.
     */
    @Override
    public void loadRewardAd() {
        RewardedAd.load(this, getString(R.string.admob_reward), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }
                });
    }

    /**
     * Does nothing when no ad is loaded. The reward callback keeps the action, so onReward can
     * tell a page unlock apart from rewards that fragments asked for.
     */
    @Override
    public void showRewardAd(String action) {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.show(this, reward -> onReward(action));
        // An ad shows once: the next one loads meanwhile.
        rewardedAd = null;
        loadRewardAd();
    }

    /**
     * An UNLOCK reward records the unlock in the work store and opens the page; any other action
     * goes to the top fragment if it is BackPressAware, and is dropped otherwise.
     */
    private void onReward(String action) {
        if (UNLOCK.equals(action)) {
            libraryViewModel.getDataRepository().getWorkStore().markUnlocked(lockedPage.getRawId());
            openPage(lockedPage.getRawId(), lockedPosition);
        } else if (getTopFragment() instanceof BackPressAware) {
            ((BackPressAware) getTopFragment()).onRewardEarned();
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    @Override
    public void showInterstitial() {
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.show(this);
        // The coloring page spaces interstitials by this time.
        HintCounter.setLastInterstitialTime(getApplicationContext(), System.currentTimeMillis());
        // Cleared right after showing so the same ad is never shown twice; a replacement starts
        // loading at once.
        interstitialAd = null;
        loadInterstitial();
    }

    private void loadInterstitial() {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /** The grid of pages: thumbnail, work progress, lock mark. */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced by show(), not copied, and never null.
         */
        private ArrayList<RemotePageItem> pages = new ArrayList<>();

        void show(ArrayList<RemotePageItem> newPages) {
            pages = newPages == null ? new ArrayList<>() : newPages;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_page, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RemotePageItem page = pages.get(position);
            View item = holder.itemView;
            Glide.with(MainActivity.this).load(page.getThumb()).placeholder(R.drawable.start_placeholder)
                    .into((ImageView) item.findViewById(R.id.page_thumb));
            // A page without a work counts as 0 and its ring is hidden, so only started pages show
            // progress.
            int progress = page.getWork() == null ? 0 : page.getWork().getProgress();
            RoundProgressView progressView = item.findViewById(R.id.page_progress);
            progressView.setProgress(progress);
            progressView.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
            item.findViewById(R.id.page_lock).setVisibility(page.isLock() ? View.VISIBLE : View.GONE);
            // The position captured at bind time is passed on to the coloring page together with
            // the page.
            item.setOnClickListener(v -> onPageClick(page, position));
        }
    }
}
