package com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment;

import static android.os.Looper.getMainLooper;
import static com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.TestSupport;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.HintPatternView;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.PatternSwatch;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.ColoringViewModel;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.SettingDialogViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import app.data.NetworkMonitor;
import app.data.PageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private SettingFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingFragment fragment = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    private static SwitchCompat[] switches(SettingFragment f) {
        return new SwitchCompat[]{f.soundSwitch, f.vibrationSwitch, f.hideCompleteSwitch, f.autoNextSwitch,
                f.colorSplatterSwitch};
    }

    @Test
    public void tappedSwitchesAreStoredShownAndReadByTheirUsers() {
        SwitchCompat[] shown = switches(open());
        boolean[] expected = new boolean[shown.length];
        for (int i = 0; i < shown.length; i++) {
            expected[i] = !shown[i].isChecked();
            shown[i].performClick();
        }
        // The library hides finished pages as the switch says.
        await(() -> PageManager.getInstance(app).hideFinished == expected[2]);
        // A fresh repository, as after a restart, hands them to a coloring page and to the screen.
        NetworkMonitor.instance = null;
        NetworkMonitor.ColorSettings s = new ColoringViewModel(app).colorSettings;
        assertArrayEquals(expected, new boolean[]{s.sound, s.vibration, s.hideCompleted, s.autoNext, s.colorSplatter});
        SwitchCompat[] again = switches(open());
        for (int i = 0; i < again.length; i++) {
            assertEquals(expected[i], again[i].isChecked());
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingAPatternStoresItAndShowsIt() {
        SettingFragment fragment = open();
        fragment.hintPatternView.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.hintPatternContainer.getVisibility());
        assertEquals(PatternSwatch.getAvailable().size(), fragment.hintPatternContainer.getChildCount());
        View first = fragment.hintPatternContainer.getChildAt(0);
        assertTrue(first.isSelected());

        HintPatternView chosen = (HintPatternView) fragment.hintPatternContainer.getChildAt(3);
        PatternSwatch swatch = chosen.getHintPattern();
        chosen.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(swatch, fragment.hintPatternView.getHintPattern());
        assertTrue(chosen.isSelected());
        assertFalse(first.isSelected());
        // The header draws the chosen tile; the chosen item draws its border.
        assertEquals(swatch.getPrimaryColor(), draw(fragment.hintPatternView).getPixel(20, 20));
        assertEquals(ContextCompat.getColor(app, R.color.hint_pattern_selected), draw(chosen).getPixel(1, 1));
        // The highlight of a coloring page opened later uses its colours.
        NetworkMonitor.instance = null;
        assertArrayEquals(new int[]{swatch.getPrimaryColor(), swatch.getSecondaryColor()},
                new ColoringViewModel(app).getHintPatternColor());
    }

    private static Intent tap(SettingFragment fragment, View link, String action, String data) {
        link.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    @Test
    public void linksOpenTheirPagesAndMail() {
        SettingFragment fragment = open();
        tap(fragment, fragment.policyContainer, Intent.ACTION_VIEW, app.getString(R.string.policy_url));
        tap(fragment, fragment.tosContainer, Intent.ACTION_VIEW, app.getString(R.string.terms_url));
        Intent mail = tap(fragment, fragment.feedbackContainer, Intent.ACTION_SENDTO,
                "mailto:" + app.getString(R.string.feedback_email));
        assertEquals(app.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A screen closed before the delayed link fires opens nothing.
        ShadowActivity activity = shadowOf(fragment.requireActivity());
        fragment.policyContainer.performClick();
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void dialogViewModelStoresSoundAndClearsTheImageCacheOffTheMainThread() throws Exception {
        SettingDialogViewModel viewModel = new SettingDialogViewModel(app);
        boolean sound = !viewModel.getSoundSettingLiveData().getValue();
        viewModel.updateSoundSetting(sound);
        shadowOf(getMainLooper()).idle();
        assertEquals(sound, viewModel.getSoundSettingLiveData().getValue());

        // Glide refuses to clear its disk cache on the main thread.
        Glide.tearDown();
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache/entry.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        viewModel.clearGlideDiskCache();
        await(() -> !cached.exists());
    }
}
