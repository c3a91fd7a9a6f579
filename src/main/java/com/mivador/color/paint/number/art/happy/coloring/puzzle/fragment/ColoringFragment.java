/*
 * Hosts a single coloring page. It reads the page id, source and list position from its arguments,
 * then either builds the filler drawable at once or first downloads the page archive through the
 * view model. Three scenes share one root container and are switched as the view model's state
 * LiveData moves through LOADING, COLORING and COLOR_DONE. The filler reports fills, progress,
 * hints, saves and errors through fillerListener, which updates the number panel, the progress bar
 * and the view model. Hint counts live in the view model's hintNumber LiveData, and an earned
 * reward raises that count by hintGain. Banner, interstitial and reward ads go through the hosting
 * activity whenever it implements InsetsProvider.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment;

import base.BackPressAware;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Scene;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.surface.ColorSurface;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.svg.SVGParseException;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.BaseRemoteLog;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.AdBounceView;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.RewardView;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.colornumber.ColorNumberPanel;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.colornumber.HintToolButton;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.ColoringViewModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;

import util.ActivityChecker;
import util.AdConfig;
import util.AppInitializer;
import util.AppSchedulers;
import util.DownloadManager;
import util.FileUtils;
import util.HintCounter;
import util.Logger;
import util.NetworkUtils;
import util.PermissionUtils;
import util.RateUsHelper;
import util.RemoteLogSender;
import util.ShareHelper;
import util.ToastUtils;

import tracking.AdTracker;
import tracking.EventTracker;
import tracking.ValueEventReporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import filler.FillerDrawable;
import filler.FillerFactory;
import filler.FillerListener;
import filler.FillerListenerAdapter;

import numbers.NumberProgress;

import host.InsetsProvider;

public class ColoringFragment extends Fragment implements BackPressAware {

    public static final String TAG = ColoringFragment.class.getSimpleName();
    public ViewGroup rootView;

    public Scene colorScene;
    public ViewGroup colorLayout;
    public View photoFrame;
    public View shareButton;
    public View saveButton;
    public View shareContainer;

    public Scene doneScene;
    public ViewGroup doneLayout;
    public View continueButton;

    public Scene downloadScene;
    public ViewGroup downloadLayout;
    public ProgressBar downloadProgress;
    public ColoringViewModel viewModel;
    /**
     * Sentinel -1 means no hint count has been seen yet. onHintNumberChanged treats the first
     * value as a baseline: it refreshes the button but plays no reward animation.
     */
    public int lastHintNumber = -1; // not initialized

    /**
     * These defaults stay in use only when onCreate finds no arguments bundle.
     */
    public String pageId = "5c9dbf0e396d4c5a4ea35f12";
    public String from = "pages_latest";
    public int position = -1;
    public boolean showInterstitialOnStart = true;

    /**
     * Set by fillerListener.onReady and read by initNumberPanel when the color scene enters. It is
     * null until the filler reports ready.
     */
    @Nullable
    public ArrayList<FillerDrawable.Progress> progresses;
    /**
     * Overall fill fraction reported with onReady. initNumberPanel turns it into a percent on the
     * progress bar through updateProgress.
     */
    public float initialProgress;

    /**
     * Padding for the surface. calColoringModelFillerDrawableNormalInset computes it before the
     * filler is built, and its top edge is also the base for pageRect in done mode.
     */
    public final Rect insets = new Rect();
    /**
     * Target rectangle the filler animates into on the done screen. It is filled by
     * calColorDoneModeFillerDrawableViewRect.
     */
    public final RectF pageRect = new RectF();
    public ColorSurface surface;
    public FillerDrawable filler;

    public ProgressBar colorProgress;
    public ColorNumberPanel numberPanel;
    public AdBounceView adBounceView;
    public RewardView rewardView;
    public View playButton;
    public View scaleButton;
    public View goBackButton;
    /**
     * Last percent shown on the progress bar, -1 until the first update. onDestroy reports it only
     * when it is above zero.
     */
    public int progress = -1;

    public FrameLayout bannerContainer;
    public HintToolButton hintButton;
    @Nullable
    public AdSize adSize;

    /**
     * Set when hints grow while the fragment is not resumed. onResume then plays the reward
     * animation and clears the flag.
     */
    public boolean pendingRewardAnim;

    public AdView adView;

    /**
     * Becomes true once the number panel has been filled. tryShowExitInterstitial requires it. It
     * is cleared on download failure and before the rate-us dialog, so neither case leads to an
     * exit interstitial.
     */
    public boolean hasProgress = false;

    /**
     * Number of hints one earned reward adds. tryShowRewardAd sets it to 1 for the "color_tip"
     * action and to 2 for any other action. onRewardEarned and the reward animation both read it.
     */
    public int hintGain = 2;

    /**
     * One listener shared by the seven buttons wired in onViewCreated. It dispatches on the view
     * id, and any other id does nothing.
     */
    public final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.play_ib:
                onPlayClick();
                break;

            case R.id.save_ll:
                onSaveClick();
                break;

            case R.id.share_ll:
                onShareClick();
                break;

            case R.id.coloring_btn_continue:
                onContinueClick();
                break;

            case R.id.coloring_btn_go_back:
                onGoBackClick();
                break;

            case R.id.coloring_btn_hint:
                onHintClick();
                break;

            case R.id.coloring_btn_scale:
                onScaleClick();
                break;

            default:
                break;
        }
    };

    public AdBounceView.Callback adCallback = new AdBounceView.Callback() {
        @Override
        public void onClick() {
            // A reward ad is shown only when one is ready; otherwise the click does nothing.
            // Readiness is requested separately, in isReady.
            if (canShowReward()) {
                tryShowRewardAd("float_ad");
                EventTracker.logEvent("floating_ad_remind", "click");
                RemoteLogSender.send(new BaseRemoteLog("ad_color_float", pageId, from, position));
            }
        }

        @Override
        public void onClose() {

        }

        // Polling also has a side effect: when no reward is ready, a load is requested so that a
        // later poll can succeed.
        @Override
        public boolean isReady() {
            boolean ready = canShowReward();
            if (!ready) {
                requestRewardAd();
            }
            return ready;
        }
    };

    /**
     * Forwards a tap on a panel number to the filler. onNumberSelected handles the opposite
     * direction, from the filler to the panel.
     */
    public ColorNumberPanel.Listener numberListener = new ColorNumberPanel.Listener() {
        @Override
        public void onNumberClick(int number) {
            if (filler != null) {
                filler.selectNumber(number);
            }
        }
    };

    public boolean exitHandled = false;

    public final FillerListener fillerListener = new FillerListenerAdapter() {
        // Made at the first fill with sound on.
        private ToneGenerator tone;

        @Override
        public void onPlayStart() {
            super.onPlayStart();
            // Hides the play button and sets the frame cover while a replay runs. onPlayEnd shows
            // the button again.
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
                photoFrame.setBackgroundResource(R.drawable.cover_colored_photo);
            }
        }

        @Override
        public void onScaleChanged(float progress, float step, boolean expanded) {
            super.onScaleChanged(progress, step, expanded);
            // The scale button is visible only while the drawing is zoomed in. Tapping it resets
            // the zoom through onScaleClick.
            if (expanded) {
                scaleButton.setVisibility(View.VISIBLE);
            } else {
                scaleButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReady(ArrayList<FillerDrawable.Progress> progresses, float initProgress) {
            // An empty color list means the page cannot be colored, so the error is reported and
            // the fragment exits.
            if (progresses == null || progresses.size() == 0) {
                reportFillerError("filler onReady fail with progresses null or size = 0 ", null);
                onBackPressed();
                return;
            }
            // Both fields are stored before the state update. COLORING leads to enterColorScene,
            // whose enter action initNumberPanel reads them.
            ColoringFragment.this.progresses = progresses;
            initialProgress = initProgress;

            if (viewModel != null) {
                viewModel.updateState(ColoringViewModel.State.COLORING);
            }
        }

        @Override
        public void onSave(int duration, ArrayList<String> paths, Bitmap bitmap, float progress) {
            super.onSave(duration, paths, bitmap, progress);

            if (viewModel != null) {
                viewModel.save(paths, bitmap, progress);
            }
        }

        @Override
        public void onFillComplete() {
            // Records the completed page in HintCounter first. It then moves to COLOR_DONE, which
            // the state observer turns into enterDoneScene.
            Context context = getContext();
            if (context != null) {
                HintCounter.onColorDone(context.getApplicationContext());
            }

            if (viewModel != null) {
                viewModel.updateState(ColoringViewModel.State.COLOR_DONE);
                viewModel.getValueEventReporter().reportColorDone(pageId, from, position);
            }
        }

        @Override
        public void onHintUsed(int timesCount) {
            super.onHintUsed(timesCount);

            AppInitializer.getInstance(getContext()).record("color_hint");

            // Lowers the stored count by one with postValue, so the change reaches the observer
            // later on the main thread. The observer persists the new count and refreshes the
            // button without animating.
            if (viewModel.hintNumber.getValue() != null) {
                viewModel.hintNumber.postValue(viewModel.hintNumber.getValue() - 1);
            }

            if (viewModel != null) {
                viewModel.getValueEventReporter().reportHintUsed(pageId, from, position);
            }
        }

        @Override
        public void onPlayEnd() {
            super.onPlayEnd();
            if (photoFrame != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Mirrors a selection made on the drawing into the number panel.
        @Override
        public void onNumberSelected(int number) {
            if (numberPanel == null) {
                return;
            }
            numberPanel.selectNumber(number);
        }

        @Override
        public void onFillFailed(FillerListener.FailReason failReason) {
        }

        // The panel receives the filled count for one number. totalProgress is a fraction of the
        // whole page and becomes a percent in updateProgress.
        @Override
        public void onProgressChanged(int number, int filledCount, float numberProgress, float totalProgress) {
            if (numberPanel == null) {
                return;
            }
            numberPanel.updateNumberProgress(number, filledCount);
            updateProgress(totalProgress);
        }

        @Override
        public void onAreaFilled() {
            super.onAreaFilled();
            // FLAG_IGNORE_GLOBAL_SETTING makes the app's own vibration setting decide whether the
            // buzz happens, not the system touch-feedback setting.
            if (viewModel.colorSettings.vibration) {
                rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            if (viewModel.colorSettings.sound) {
                // A short system tone: the app ships no sound file.
                if (tone == null) {
                    // Volume 60 on ToneGenerator's 0 to 100 scale, on the music stream. Each
                    // filled area then plays an 80 ms beep.
                    tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
                }
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            // On OutOfMemoryError, Glide's memory cache is cleared to free heap. Any exception
            // from that attempt is swallowed so the warning below is still logged.
            if (throwable instanceof OutOfMemoryError) {
                try {
                    com.bumptech.glide.Glide.get(getActivity().getApplicationContext())
                            .clearMemory();
                } catch (Exception e) {
                }
            }
            Logger.log(Log.WARN, TAG, "filler error", throwable);
        }
    };

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static ColoringFragment newInstance(String pageId, String from, int position, boolean
            showInterstitialOnStart) {
        ColoringFragment fragment = new ColoringFragment();

        Bundle args = new Bundle();
        args.putString("id", pageId);
        args.putString("from", from);
        args.putInt("position", position);
        args.putBoolean("show_interstitial_on_start", showInterstitialOnStart);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageId = getArguments().getString("id");
            from = getArguments().getString("from");
            position = getArguments().getInt("position");
            // When the flag is absent, the start interstitial is tried by default.
            showInterstitialOnStart = getArguments().getBoolean("show_interstitial_on_start",
                    true);
        }
        // The view model is scoped to this fragment. It receives the page id before onViewCreated
        // checks or downloads the resource.
        viewModel = new ViewModelProvider(this).get(ColoringViewModel.class);
        viewModel.setPageId(pageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All three scene layouts are inflated here but not attached. The Scenes built in
        // onViewCreated place them inside coloring_scene_root when entered.
        colorLayout = (ViewGroup) inflater.inflate(R.layout.scene_coloring_color, container,
                false);
        downloadLayout = (ViewGroup) inflater.inflate(R.layout.scene_coloring_download, container,
                false);
        doneLayout = (ViewGroup) inflater.inflate(R.layout.scene_coloring_done, container, false);
        return inflater.inflate(R.layout.fragment_coloring, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This container hosts whichever scene is current. Entering a scene replaces its children.
        rootView = view.findViewById(R.id.coloring_scene_root);
        colorScene = new Scene(rootView, colorLayout);
        doneScene = new Scene(rootView, doneLayout);
        downloadScene = new Scene(rootView, downloadLayout);
        downloadProgress =
                downloadLayout.findViewById(R.id.coloring_download_progress);
        // Looked up in the fragment's own layout, since the scene layouts are still detached at
        // this point. The buttons further down come from the detached colorLayout and doneLayout
        // instead.
        photoFrame = view.findViewById(R.id.photo_frame);
        surface = view.findViewById(R.id.surface_view);

        goBackButton = view.findViewById(R.id.coloring_btn_go_back);
        playButton = view.findViewById(R.id.play_ib);

        colorProgress = colorLayout.findViewById(R.id.progress_pb);

        scaleButton = colorLayout.findViewById(R.id.coloring_btn_scale);

        hintButton = colorLayout.findViewById(R.id.coloring_btn_hint);
        // When the reward animation finishes, the button rereads the stored hint count.
        hintButton.setOnRewardAnimDoneListener(this::onRewardAnimDone);
        adBounceView = colorLayout.findViewById(R.id.ad_bounce_view);
        adBounceView.setCallback(adCallback);
        rewardView = colorLayout.findViewById(R.id.reward_view);
        // The reward animation flies toward the hint button and notifies that button when it ends.
        rewardView.setDestView(hintButton);
        rewardView.setOnAnimEndCallback(hintButton);

        bannerContainer = colorLayout.findViewById(R.id.banner_container);
        // Must run before the number panel is set up. initBanner caches adSize, and
        // getBannerHeightOrZero depends on it.
        initBanner();

        continueButton = doneLayout.findViewById(R.id.coloring_btn_continue);
        shareContainer = doneLayout.findViewById(R.id.share_container);
        saveButton = doneLayout.findViewById(R.id.save_ll);
        shareButton = doneLayout.findViewById(R.id.share_ll);

        playButton.setOnClickListener(clickListener);
        goBackButton.setOnClickListener(clickListener);
        hintButton.setOnClickListener(clickListener);
        scaleButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        // operations on colorLayout for colorScene
        numberPanel =
                colorLayout.findViewById(R.id.coloring_color_number_panel);
        numberPanel.setClickListener(numberListener);
        // Keeps the panel's explosion effect above the banner. The margin falls back to 0 if the
        // banner height cannot be computed.
        numberPanel.setExplosionFieldMarginBottom(getBannerHeightOrZero());

        notifyColoringPageOpened();

        // start load data
        viewModel.updateState(ColoringViewModel.State.LOADING);
        // If the page resource is already present, the filler is built at once. Otherwise a
        // download starts, and its status is observed only when the view model returns a status
        // LiveData for the page.
        if (viewModel.checkColorResource(pageId)) {
            loadFiller();
        } else {
            viewModel.download(pageId);
            if (viewModel.getDownloadStatusLiveData(pageId) != null) {
                viewModel.getDownloadStatusLiveData(pageId).observe(getViewLifecycleOwner(),
                        this::onDownloadStatusChanged);
            }
        }

        // Registered after loading has started. LiveData delivers the current value on
        // registration, so the LOADING state set above immediately shows the download scene.
        viewModel.state.observe(getViewLifecycleOwner(), this::onStateChanged);
        viewModel.hintNumber.observe(getViewLifecycleOwner(), this::onHintNumberChanged);

        // Pushes the back and hint buttons below the top system inset. This runs once, because
        // each call adds the inset again.
        applyTopInsets();
        if (showInterstitialOnStart) {
            tryShowStartInterstitial();
        }
    }

    /**
     * Runs after the filler has moved into pageRect. It stops touch input, replays the coloring,
     * and sizes the photo frame to the content bounds plus the border, centred on the content.
     * Example: content 600x800 centred at (360,500) with a 20 px border gives a 620x820 frame at
     * x=50, y=90. The share row is placed at the content's bottom edge.
     */
    private void showFillerSlide(float border) {
        if (surface != null) {
            surface.setInteractive(false);
        }
        if (filler != null) {
            filler.play();
        }

        RectF fillerViewRect = surface.getContentBounds();
        float w = fillerViewRect.width() + border;
        float h = fillerViewRect.height() + border;
        final RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) w,
                (int) h);
        photoFrame.setLayoutParams(para);
        photoFrame.setX(fillerViewRect.centerX() - w / 2);
        photoFrame.setY(fillerViewRect.centerY() - h / 2);
        photoFrame.setBackgroundResource(R.drawable.cover_colored_photo);
        photoFrame.setVisibility(View.VISIBLE);

        shareContainer.setY(fillerViewRect.bottom);
        shareContainer.setVisibility(View.VISIBLE);

        // The rate-us check runs 500 ms after the frame appears.
        rootView.postDelayed(this::onPhotoFrameShown, 500);
    }

    /**
     * Computes pageRect first, because animateTo reads it. The filler then moves there over 600
     * ms, and the photo frame appears when the animation completes.
     */
    private void animateFillerToDoneRect(float border) {
        calColorDoneModeFillerDrawableViewRect();
        if (filler == null) {
            return;
        }
        filler.animateTo(pageRect, 600, new AccelerateDecelerateInterpolator(),
                () -> showFillerSlide(border));
    }

    /**
     * The enter action of the color scene. It starts the floating ad bounce and builds the number
     * panel from the progress list the filler reported.
     */
    private void initNumberPanel() {
        if (numberPanel == null) {
            return;
        }
        if (adBounceView != null) {
            adBounceView.startBounce();
        }
        if (progresses == null || progresses.size() == 0) {
            reportFillerError("initialProgresses is null or size = 0", null);
            onBackPressed();
            return;
        }
        // Converts each filler entry into a NumberProgress that keeps its current filled count.
        // The list is then sorted by NumberProgress's natural order before the panel receives it.
        ArrayList<NumberProgress> numberProgresses = new ArrayList<>();
        for (FillerDrawable.Progress nc : progresses) {
            NumberProgress item = new NumberProgress(nc.number, nc.color, nc.totalCount);
            item.setFilledCount(nc.filledCount);
            numberProgresses.add(item);
        }
        Collections.sort(numberProgresses);
        numberPanel.setProgressList(numberProgresses);
        updateProgress(initialProgress);
        // From here on, an exit may show the done interstitial.
        hasProgress = true;
    }

    /**
     * Reports the paid value of each banner impression to both the value reporter and the ad
     * tracker.
     */
    private void onBannerPaid(AdValue adValue) {
        ValueEventReporter.getInstance(getContext()).reportAdValue(adValue);

        AdTracker.getInstance().trackAdRevenue(adValue, "banner", false);
    }

    /**
     * Runs on the io scheduler. It loads saved fill tasks, builds the drawable from a bundled
     * asset for built-in pages or from the downloaded zip otherwise, then configures it and
     * attaches it to the surface. Success is signalled only when a drawable was produced.
     */
    private void createFiller(SingleEmitter e) throws Exception {
        ArrayList<String> tasks = null;
        if (viewModel != null) {
            tasks = viewModel.loadTasks();
        }
        FillerDrawable drawable;
        if (viewModel != null && viewModel.isBuiltIn()) {
            // For example, page id "p1" would read build_in_pages/p1.zip from the app assets.
            drawable = FillerFactory.fromAsset(getContext(),
                    String.format("build_in_pages/%s.zip", pageId), tasks);
        } else {
            drawable = FillerFactory.fromFile(getContext(),
                    FileUtils.getZipPath(getContext(), pageId), tasks);

        }
        if (drawable != null) {
            drawable.setHighlightEnabled(viewModel.colorSettings.highlight);
            // The view model supplies the two hint pattern colors as a pair at indexes 0 and 1.
            drawable.setHintPatternColors(viewModel.getHintPatternColor()[0],
                    viewModel.getHintPatternColor()[1]);
            drawable.setFillAnimationEnabled(true);

            // Uses the insets that loadFiller computed before subscribing.
            surface.setPadding(insets);
            surface.setDrawable(drawable);
            surface.setDebug(false);
            // The tap splatter effect is removed only when the user's splatter setting is off.
            if (!viewModel.colorSettings.colorSplatter) {
                surface.setTapEffect(null);
            }
            filler = drawable;

            // The listener is attached after filler is assigned, so callbacks that read the filler
            // field find it set.
            drawable.setListener(fillerListener);

            e.onSuccess(true);
        }
    }

    /**
     * A no-op success handler. All setup already happened inside createFiller.
     */
    public static void onFillerCreated(Object ignore) throws Exception {
    }

    /**
     * Failures of built-in pages are only logged. Downloaded pages go through reportFillerError,
     * which may move a broken archive to trash. Either way the user sees a toast and the fragment
     * exits.
     */
    private void onFillerCreateFail(Throwable throwable) throws Exception {
        if (viewModel != null && viewModel.isBuiltIn()) {
            Logger.log(Log.ERROR, TAG, "init filler fail:", throwable);
        } else {
            reportFillerError("init Filler fail", throwable);
        }
        ToastUtils.show(getContext(), "Load data fail");
        onBackPressed();
    }

    /**
     * Runs on the io scheduler. A false result from FileUtils is turned into an exception so the
     * subscriber's error handler, onSaveFail, shows the failure toast.
     */
    private void saveImage(SingleEmitter e) throws Exception {
        if (FileUtils.saveImage(getContext(), pageId)) {
            e.onSuccess(true);
        } else {
            throw new Exception("Fail save");
        }
    }

    private void onSaveSuccess(Object o) throws Exception {
        RemoteLogSender.send(new BaseRemoteLog("save", pageId, from, position));
        ToastUtils.show(getContext(), R.string.save_img_success);
    }

    private void onSaveFail(Throwable throwable) throws Exception {
        ToastUtils.show(getContext(), R.string.save_img_failed);
    }

    private void onRewardAnimDone() {
        hintButton.refreshCount();
    }

    private void onDownloadFailExit() {
        performExit();
    }

    /**
     * Updates are ignored once the state has left LOADING, for example after PENDING_EXIT, so a
     * late COMPLETE or FAIL cannot build the filler or exit a second time.
     */
    private void onDownloadStatusChanged(DownloadManager.DownloadStatus status) {
        if (viewModel.state.getValue() != ColoringViewModel.State.LOADING) {
            return;
        }
        if (status == null) {
            return;
        }
        if (status.getState() == DownloadManager.DownloadState.RUNNING) {
            int progress = (int) status.getProgress();
            // The bar never shows less than 10. For example, 3 becomes 10, while 45 stays 45.
            progress = Math.max(10, progress);
            // The animated overload of setProgress exists only from API 24 onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                downloadProgress.setProgress(progress, true);
            } else {
                downloadProgress.setProgress(progress);
            }
        } else if (status.getState() == DownloadManager.DownloadState.COMPLETE) {
            loadFiller();
        } else if (status.getState() == DownloadManager.DownloadState.FAIL) {
            // Clearing hasProgress keeps the exit from showing an interstitial. The exit itself is
            // posted 200 ms later on rootView.
            hasProgress = false;
            Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
            rootView.postDelayed(this::onDownloadFailExit, 200);
        }
    }

    /**
     * Maps each state to its scene. PENDING_EXIT and any other state change nothing here.
     */
    private void onStateChanged(ColoringViewModel.State state) {
        if (ColoringViewModel.State.LOADING == state) {
            enterDownloadScene();
        } else if (ColoringViewModel.State.COLORING == state) {
            enterColorScene();
        } else if (ColoringViewModel.State.COLOR_DONE == state) {
            enterDoneScene();
        }
    }

    /**
     * Persists every new count, then compares it with the last one. Example: going from 3 to 5
     * counts as an increase and plays a +hintGain animation if the fragment is resumed, or defers
     * it otherwise. Going from 3 to 2, or staying at 3, only refreshes the button.
     */
    private void onHintNumberChanged(Integer count) {
        HintCounter.saveHintCount(getContext().getApplicationContext(), count);

        if (lastHintNumber == -1) {
            hintButton.refreshCount();
            lastHintNumber = count;
            return;
        }

        boolean increase = count > lastHintNumber;
        lastHintNumber = count;

        if (!increase) {
            hintButton.refreshCount();
            return;
        }

        // On the done screen the increase is recorded but not animated.
        if (ColoringViewModel.State.COLOR_DONE == viewModel.state.getValue()) {
            return;
        }

        // A reward animation can only play while resumed. Otherwise it is deferred until onResume.
        if (Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
            rewardView.playReward(hintGain);
        } else {
            pendingRewardAnim = true;
        }
    }

    private void showDoneInterstitial(InsetsProvider insetsProvider) {
        insetsProvider.showInterstitial();
        AdTracker.getInstance().trackAdShow(pageId, from, position, "interstitial", "color_done");
    }

    /**
     * Returns false when the activity is not an InsetsProvider or has no reward ready. hintGain is
     * set before the ad is shown so that onRewardEarned adds the matching amount.
     */
    public final boolean tryShowRewardAd(String action) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof InsetsProvider) || !((InsetsProvider) activity).isRewardReady()) {
            return false;
        }

        if (viewModel != null) {
            viewModel.isAnyRewardShowed = true;
        }

        AdTracker.getInstance().trackAdShow(pageId, from, position, "reward", action);

        if ("color_tip".equals(action)) {
            hintGain = 1;
        } else {
            hintGain = 2;
        }
        ((InsetsProvider) activity).showRewardAd(action);

        return true;
    }

    public final void onContinueClick() {
        onBackPressed();
    }

    public final void onGoBackClick() {
        onBackPressed();
    }

    /**
     * With no hints left, a tap tries a reward ad; if none is available, it shows a toast and
     * requests a load. With hints left, the filler shows a hint, and without a filler the button
     * shows as disabled.
     */
    public final void onHintClick() {
        if (HintCounter.getHintCount(getContext()) < 1) {
            // 弹广告
            if (tryShowRewardAd("color_tip")) {
                EventTracker.logEvent("hint_tool", "click_for_ad_success");
                RemoteLogSender.send(new BaseRemoteLog("ad_color_tip", pageId, from, position));
            } else {
                ToastUtils.show(getContext(), R.string.tip_no_ad);
                EventTracker.logEvent("hint_tool", "click_for_ad_fail");
                if (getActivity() != null && getActivity() instanceof InsetsProvider) {
                    ((InsetsProvider) getActivity()).loadRewardAd();
                }
            }
        } else if (filler != null) {
            filler.showHint();
        } else {
            hintButton.showDisabled();
        }
    }

    public final void onPlayClick() {
        if (filler != null) {
            filler.play();
        }
    }

    /**
     * Below Android 10, writing the image needs WRITE_EXTERNAL_STORAGE. Without it, the permission
     * is requested with code 12 and nothing is saved on this tap.
     */
    public final void onSaveClick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtils.hasPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            PermissionUtils.requestPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    12);
        } else {
            // Saving runs on the io scheduler, and the success or failure toast is shown on the
            // main thread.
            Single.create(this::saveImage)
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe(this::onSaveSuccess, this::onSaveFail);
        }
    }

    public final void onScaleClick() {
        if (filler != null) {
            filler.resetZoom(true);
        }
    }

    /**
     * Only a completed share is logged remotely; cancel and error do nothing.
     */
    public final void onShareClick() {
        ShareHelper.share(getContext(), pageId, new ShareHelper.Callback() {
            @Override
            public void onCanceled() {
            }

            @Override
            public void onShared() {
                RemoteLogSender.send(new BaseRemoteLog("share", pageId, from, position));
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * An IOException or SVGParseException means the archive is unusable. The zip is then moved
     * from Documents/zips to trash_zips and the report is flagged as trash. If the trash directory
     * is unavailable, the method returns without reporting. A null throwable is reported with the
     * message "unknown".
     */
    public final void reportFillerError(String source, Throwable throwable) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        boolean trash = false;
        if (throwable instanceof IOException || throwable instanceof SVGParseException) {
            trash = true;

            String zipFilePath = FileUtils.getFilePath(activity.getApplicationContext(), "Documents",
                    "zips", pageId + ".zip");
            File trashZipFileDir = FileUtils.getDir(activity, "trash_zips", null);
            if (trashZipFileDir == null || !trashZipFileDir.isDirectory()) {
                return;
            }
            FileUtils.move(zipFilePath, trashZipFileDir.getAbsolutePath(), pageId + ".zip");
        }

        String url = null;
        if (viewModel != null) {
            url = viewModel.getDownloadUrl();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name", "filler_error");
        map.put("res", pageId);
        map.put("from", from);
        map.put("position", position);
        map.put("url", url);
        map.put("msg", throwable != null ? throwable.getMessage() : "unknown");

        FileUtils.reportError(pageId, trash, source, map, throwable);

    }

    /**
     * exitHandled takes the result of ActivityChecker.handleExit, so once that returns true, later
     * calls do nothing. While the activity is null or handleExit returns false, later calls try
     * again. The exit interstitial is attempted on every call that gets past the guard.
     */
    public final void performExit() {
        if (exitHandled) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            exitHandled = ActivityChecker.handleExit(activity);
        }
        tryShowExitInterstitial(activity);
    }

    /**
     * A null argument falls back to the current activity. The method gives up when there is no
     * activity or it is not an InsetsProvider.
     */
    public final void tryShowExitInterstitial(@Nullable Activity activity) {
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null || !(activity instanceof InsetsProvider)) {
            return;
        }
        InsetsProvider insetsProvider = (InsetsProvider) activity;
        boolean tooSoon = isInterstitialTooSoon(activity, AdConfig.getInstance().getDoneInterstitialInterval());
        // The done interstitial needs page progress, the configured interval since the last
        // interstitial, and a ready ad. It is then shown 400 ms later.
        if (hasProgress && !tooSoon && insetsProvider.isInterstitialReady()) {
            rootView.postDelayed(() -> showDoneInterstitial(insetsProvider), 400);
        }
    }

    /**
     * Needs the host to be an InsetsProvider, the start interstitial enabled in config, its
     * interval elapsed and an ad ready. The show is posted 300 ms later but tracked right away.
     */
    public final void tryShowStartInterstitial() {
        Activity activity = getActivity();
        if (!(activity instanceof InsetsProvider)) {
            return;
        }
        InsetsProvider insetsProvider = (InsetsProvider) activity;
        boolean showOnStart = AdConfig.getInstance().isStartInterstitialEnabled();
        long intervalSeconds = AdConfig.getInstance().getStartInterstitialInterval();
        boolean tooSoon = isInterstitialTooSoon(getContext(), intervalSeconds);

        if (showOnStart && !tooSoon && insetsProvider.isInterstitialReady()) {
            rootView.postDelayed(() -> showStartInterstitial(activity), 300);
            AdTracker.getInstance().trackAdShow(pageId, from, position, "interstitial", "color_start");
        }
    }

    /**
     * Only on the done screen and when RateUsHelper allows it. hasProgress is cleared first, so an
     * exit right after the dialog shows no interstitial.
     */
    public final void tryShowRateUs() {
        if (viewModel != null
                && viewModel.state.getValue() == ColoringViewModel.State.COLOR_DONE
                && RateUsHelper.shouldShow(getContext().getApplicationContext())) {
            hasProgress = false;
            RateUsFragment.newInstance("color_done").show(getParentFragmentManager(), "RateUsFragment");
        }
    }

    /**
     * Converts a fraction to a rounded percent. For example, 0.456 gives 46.
     */
    public final void updateProgress(float fraction) {
        progress = Math.round(fraction * 100);
        colorProgress.setProgress(progress);
    }

    /**
     * Adds the host's top inset to the top margin of the back and hint buttons. Any failure, such
     * as layout params that are not margin params, is printed and ignored.
     */
    public final void applyTopInsets() {

        FragmentActivity activity = getActivity();
        if (activity instanceof InsetsProvider) {
            Rect barInset = ((InsetsProvider) activity).getInsets();
            try {
                if (goBackButton != null) {
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) goBackButton.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin + barInset.top;
                    goBackButton.setLayoutParams(layoutParams);
                }
                if (hintButton != null) {
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) hintButton.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin + barInset.top;
                    hintButton.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the done-screen image below the top inset and a margin, above the action section, and
     * within a share of screen height. Example: ratio 0.75, width 600 gives height 800. With a
     * screen of 2000 px, top 100+40=140 and action 400, maxHeight is 1460, capped to 1200. The
     * image is 800, so it is kept. bottom=1340, and on a 1080 px wide screen left=240, right=840.
     */
    public final void calColorDoneModeFillerDrawableViewRect() {
        float pageRatio = viewModel.getPageRatio();

        float baseTop = insets.top;
        float shareImageMarginTop;
        // A ratio below 1 means the page is taller than it is wide, and it uses the small top
        // margin.
        if (pageRatio < 1) {
            shareImageMarginTop = getResources().getDimension(
                    R.dimen.share_image_margin_top_small);
        } else {
            shareImageMarginTop = getResources().getDimension(
                    R.dimen.share_image_margin_top_large);
        }
        pageRect.top = (baseTop + shareImageMarginTop);

        float shareImageWidth = getResources().getDimension(
                R.dimen.color_done_page_share_image_width);
        float shareImageHeight = shareImageWidth / pageRatio;
        float actionSectionHeight = getResources().getDimension(
                R.dimen.color_done_page_action_section_height);
        float maxHeight = NetworkUtils.getScreenHeight(getActivity())
                - pageRect.top
                - actionSectionHeight;

        float maxHeightSpec;
        // Taller pages may use up to 60% of the screen height, other pages up to 55%.
        if (pageRatio < 1) {
            maxHeightSpec = NetworkUtils.getScreenHeight(getActivity())
                    * 0.6f;
        } else {
            maxHeightSpec = NetworkUtils.getScreenHeight(getActivity())
                    * 0.55f;
        }

        maxHeight = Math.min(maxHeight, maxHeightSpec);

        // When the height must shrink, the width follows to keep the ratio. Example: at ratio
        // 0.75, a height of 1500 capped to 1200 gives a width of 900.
        if (shareImageHeight > maxHeight) {
            shareImageHeight = maxHeight;
            shareImageWidth = shareImageHeight * pageRatio;
        }

        pageRect.bottom = (int) (pageRect.top + maxHeight);

        pageRect.left = (int) ((NetworkUtils.getScreenWidth(getActivity()) - shareImageWidth) / 2);
        pageRect.right = (int) (pageRect.left + shareImageWidth);
    }

    /**
     * Uses the same padding on every side. The bottom also reserves the banner, the number row and
     * the progress bar. When the host supplies insets, the top adds the system bar inset and the
     * hint icon size. Relies on getBannerHeight, and so on getAdSize.
     */
    public final void calColoringModelFillerDrawableNormalInset() {
        int fillerDrawableNormalPadding =
                getResources().getDimensionPixelSize(R.dimen.color_page_filler_drawable_normal_padding);
        insets.top = fillerDrawableNormalPadding;
        insets.left = fillerDrawableNormalPadding;
        insets.right = fillerDrawableNormalPadding;
        insets.bottom = getBannerHeight()
                + getResources().getDimensionPixelSize(R.dimen.color_numbers_container_height)
                + getResources().getDimensionPixelSize(R.dimen.coloring_progress_bar_height)
                + fillerDrawableNormalPadding;

        FragmentActivity activity = getActivity();
        if (activity instanceof InsetsProvider) {
            Rect barInset = ((InsetsProvider) activity).getInsets();
            insets.top += barInset.top;
            insets.top += getResources().getDimensionPixelSize(R.dimen.color_page_hint_icon_size);
        }
    }

    /**
     * Pauses page timing and the floating ad, then slides to the done scene over 500 ms. The enter
     * action moves the filler into its done rectangle.
     */
    public final void enterDoneScene() {
        AdTracker.getInstance().pauseTiming(pageId);
        if (adBounceView != null) {
            adBounceView.stopBounce();
        }

        float border =
                getResources().getDimension(R.dimen.photo_frame_border_width);
        doneScene.setEnterAction(() -> animateFillerToDoneRect(border));
        TransitionManager.go(doneScene, new Slide().setDuration(500));
    }

    /**
     * Reports the coloring start, then enters the scene without a transition. The enter action
     * builds the number panel.
     */
    public final void enterColorScene() {
        if (viewModel != null) {
            viewModel.getValueEventReporter().reportColoringStart(pageId, from, position);
        }

        colorScene.setEnterAction(this::initNumberPanel);
        colorScene.enter();
    }

    public final void notifyColoringPageOpened() {
        FragmentActivity activity = getActivity();
        if (activity instanceof InsetsProvider) {
            ((InsetsProvider) activity).onColoringPageOpened();
        }
    }

    public final void enterDownloadScene() {
        downloadScene.enter();
    }

    public final void notifyColoringPageClosed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof InsetsProvider) {
            ((InsetsProvider) activity).onColoringPageClosed();
        }
    }

    /**
     * Returns the cached size when one exists. Otherwise it measures the display width in dp for
     * an anchored adaptive banner: 1080 px at density 2.75 gives 392 dp.
     */
    public final AdSize getAdSize() {
        if (adSize != null) {
            return adSize;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public final int getBannerHeight() {
        return getAdSize().getHeightInPixels(getContext());
    }

    /**
     * Seconds since the last recorded interstitial are compared with the interval. Example: 100 s
     * elapsed against 180 s is too soon. A null context counts as not too soon.
     */
    public final boolean isInterstitialTooSoon(Context context, long intervalSeconds) {
        if (context == null) {
            return false;
        }
        long delta = (System.currentTimeMillis() -
                HintCounter.getLastInterstitialTime(context.getApplicationContext())) / 1000;
        return delta < intervalSeconds;
    }

    /**
     * Any exception while measuring the banner yields 0.
     */
    public final int getBannerHeightOrZero() {
        int height = 0;
        try {
            height = getBannerHeight();
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * Does nothing when no size can be computed. Otherwise it sizes the container to the banner
     * height, adds an AdView with the paid-event listener and the unit id from resources, requests
     * an ad, and tracks the banner as shown.
     */
    public final void initBanner() {
        adSize = getAdSize();
        if (adSize == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams =
                (LinearLayoutCompat.LayoutParams) bannerContainer.getLayoutParams();
        layoutParams.height = getBannerHeight();
        bannerContainer.setLayoutParams(layoutParams);


        AdView adView = new AdView(getContext());
        adView.setOnPaidEventListener(this::onBannerPaid);
        adView.setBackgroundColor(Color.WHITE);
        adView.setAdSize(adSize);
        adView.setAdUnitId(getString(R.string.admob_banner));
        this.adView = adView;
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdTracker.getInstance().trackAdShow(pageId, from, position, "banner", "color_bottom");
    }

    /**
     * The insets must be computed first, because createFiller passes them to the surface.
     */
    public final void loadFiller() {
        calColoringModelFillerDrawableNormalInset();

        // The filler is built on the io scheduler and its result is observed on the main thread,
        // where the failure path toasts and leaves. onFillerCreated does nothing.
        Single.create(this::createFiller)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(ColoringFragment::onFillerCreated, this::onFillerCreateFail);
    }

    /**
     * Hints are added only while coloring, using the hintGain chosen when the ad was shown. The
     * return value says whether the reward was applied. postValue delivers the change later, and
     * the observer then animates it.
     */
    @Override
    public boolean onRewardEarned() {
        if (viewModel != null &&
                viewModel.state.getValue() == ColoringViewModel.State.COLORING) {
            viewModel.hintNumber.postValue(viewModel.hintNumber.getValue() + hintGain);
            return true;
        }
        return false;
    }

    public final boolean canShowReward() {
        FragmentActivity activity = getActivity();
        return activity instanceof InsetsProvider
                && ((InsetsProvider) activity).isRewardReady();
    }

    private void onPhotoFrameShown() {
        tryShowRateUs();
    }

    /**
     * Preloads a reward ad as soon as the activity exists, if it can provide one.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof InsetsProvider) {
            ((InsetsProvider) getActivity()).loadRewardAd();
        }
    }

    /**
     * A destroyed fragment does not take the back press. Otherwise PENDING_EXIT is set
     * synchronously, which stops download status handling and matches no scene, and then the exit
     * runs.
     */
    @Override
    public boolean onBackPressed() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return false;
        }
        viewModel.state.setValue(ColoringViewModel.State.PENDING_EXIT);
        performExit();
        return true;
    }

    /**
     * Releases the filler and drops the surface, so later pause and resume calls skip it. It also
     * reports the last progress percent if above zero, ends timing and destroys the banner. The
     * host learns the page closed only after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (filler != null) {
            filler.release();
            filler = null;
            surface = null;
        }

        if (progress > 0) {
            AdTracker.getInstance().trackProgress(progress, pageId);
        }
        AdTracker.getInstance().endTiming(pageId);
        AdTracker.getInstance().releaseAd("banner");
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        notifyColoringPageClosed();
    }

    /**
     * Removes the panel and floating ad callbacks so they stop calling into this fragment after it
     * detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (numberPanel != null) {
            numberPanel.setClickListener(null);
        }
        if (adBounceView != null) {
            adBounceView.setCallback(null);
        }
    }

    /**
     * Pauses the surface and banner before super.onPause, then pauses timing and the floating ad
     * bounce.
     */
    @Override
    public void onPause() {
        if (surface != null) {
            surface.pause();
        }

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        AdTracker.getInstance().pauseTiming(pageId);
        if (adBounceView != null) {
            adBounceView.stopBounce();
        }
    }

    /**
     * Plays a reward animation deferred while paused. The floating ad bounce restarts only in the
     * coloring state.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdTracker.getInstance().resumeTiming(pageId);

        if (surface != null) {
            surface.resume();
        }

        if (adView != null) {
            adView.resume();
        }

        if (pendingRewardAnim) {
            rewardView.playReward(hintGain);
            pendingRewardAnim = false;
        }

        if (adBounceView != null
                && viewModel != null
                && viewModel.state.getValue() == ColoringViewModel.State.COLORING) {
            adBounceView.startBounce();
        }
    }

    /**
     * The cast relies on tryShowStartInterstitial having checked that the activity is an
     * InsetsProvider.
     */
    public static void showStartInterstitial(Activity activity) {
        ((InsetsProvider) activity).showInterstitial();
    }

    public final void requestRewardAd() {
        FragmentActivity activity = getActivity();
        if (activity instanceof InsetsProvider) {
            ((InsetsProvider) activity).loadRewardAd();
        }
    }

}
