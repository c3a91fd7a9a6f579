/*
 * Runs the settings screen: five toggle switches write preferences to the settings repository, a
 * hint-pattern preview expands into a picker list, and three rows open the privacy policy,
 * feedback and terms of service. onCreate gets the SettingsViewModel before onViewCreated runs,
 * because onViewCreated looks up views, attaches listeners and starts observing the model. Two
 * LiveData streams feed the UI state back in. The settings stream drives updateSwitches, and the
 * hint-pattern stream updates the preview and the highlighted row. Click handlers only write to
 * the repository. The picker rows are inflated on the first expand and then reused.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.data.NetworkMonitor;
import host.InsetsProvider;
import links.ExternalLinks;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.HintPatternView;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.PatternSwatch;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel.SettingsViewModel;

import java.util.ArrayList;

public class SettingFragment extends Fragment {

    public ImageView hideCompleteIcon;
    public SwitchCompat soundSwitch;
    public SwitchCompat vibrationSwitch;
    public SwitchCompat hideCompleteSwitch;
    public SwitchCompat autoNextSwitch;
    public SwitchCompat colorSplatterSwitch;
    public SettingsViewModel viewModel;
    public ViewGroup headerContainer;
    public View policyContainer;
    public View feedbackContainer;
    public View tosContainer;
    public HintPatternView hintPatternView;
    public ViewGroup hintPatternContainer;

    /**
     * Shared by every row that populateHintPatterns inflates. It stores the tapped row's pattern
     * name and does not change any selection itself; the hint LiveData observer in onViewCreated
     * moves the highlight.
     */
    public View.OnClickListener hintPatternClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof HintPatternView)) {
                return;
            }
            // viewModel is assigned in onCreate, so this returns early if a click arrives before
            // that has happened.
            if (viewModel == null) {
                return;
            }
            HintPatternView patternView = (HintPatternView) v;
            PatternSwatch swatch = patternView.getHintPattern();
            if (swatch != null) {
                viewModel.getSettingsRepository().setHintPattern(swatch.getName());
            }
        }
    };

    /**
     * One listener serves all five switches and picks the setting by view id. When onClick runs,
     * the switch has already toggled, so isChecked is the new value.
     */
    public View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof SwitchCompat)) {
                return;
            }
            SwitchCompat switchCompat = (SwitchCompat) v;
            int switchId = switchCompat.getId();
            // Any other id falls through and writes nothing.
            switch (switchId) {
                case R.id.dialog_setting_auto_next:
                    viewModel.getSettingsRepository().setAutoNext(switchCompat.isChecked());
                    break;
                case R.id.dialog_setting_sound:
                    viewModel.getSettingsRepository().setSoundEnabled(switchCompat.isChecked());
                    break;
                case R.id.dialog_setting_vibration:
                    viewModel.getSettingsRepository().setVibration(switchCompat.isChecked());
                    break;
                case R.id.hide_complete_switch:
                    viewModel.getSettingsRepository().setHideCompleted(switchCompat.isChecked());
                    break;
                case R.id.dialog_setting_color_splatter_effect:
                    viewModel.getSettingsRepository().setColorSplatter(switchCompat.isChecked());
                    break;
            }
        }
    };

    /**
     * Called from the settings LiveData observer. setChecked does not fire OnClickListener, so
     * applying stored values here never writes back to the repository. The null checks cover views
     * not found in the layout. The hide-completed icon's enabled state follows the same flag as
     * its switch.
     */
    private void updateSwitches(NetworkMonitor.ColorSettings colorSettings) {
        if (hideCompleteSwitch != null) {
            hideCompleteSwitch.setChecked(colorSettings.hideCompleted);
        }
        if (hideCompleteIcon != null) {
            hideCompleteIcon.setEnabled(colorSettings.hideCompleted);
        }
        if (autoNextSwitch != null) {
            autoNextSwitch.setChecked(colorSettings.autoNext);
        }
        if (soundSwitch != null) {
            soundSwitch.setChecked(colorSettings.sound);
        }
        if (vibrationSwitch != null) {
            vibrationSwitch.setChecked(colorSettings.vibration);
        }
        if (colorSplatterSwitch != null) {
            colorSplatterSwitch.setChecked(colorSettings.colorSplatter);
        }
    }

    /**
     * On the first tap the container is GONE with 0 children, so it is filled and then made
     * VISIBLE. The second tap hides it. On the third tap it is GONE but already has children, so
     * it is shown again without adding duplicate rows.
     */
    private void toggleHintPatterns(View v) {
        if (hintPatternContainer.getVisibility() == View.GONE &&
                hintPatternContainer.getChildCount() == 0) {
            populateHintPatterns();
        }

        hintPatternContainer.setVisibility(
                hintPatternContainer.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE
        );
    }

    /**
     * Adds one row per available swatch and marks selected the row whose name matches the swatch
     * currently shown in the preview. The preview must already hold a pattern, because its name is
     * read without a null check.
     */
    public final void populateHintPatterns() {
        ArrayList<PatternSwatch> patterns = PatternSwatch.getAvailable();
        PatternSwatch selectedPattern = hintPatternView.getHintPattern();
        String selectedPatternName = selectedPattern.getName();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PatternSwatch pattern : patterns) {
            // This local shadows the field of the same name; inside the loop it is the new row.
            // Inflating with attachToRoot false returns the row itself, so the cast holds, while
            // the container still supplies the layout params before addView.
            HintPatternView hintPatternView = (HintPatternView) inflater.inflate(
                    R.layout.view_hint_pattern, hintPatternContainer, false
            );
            hintPatternContainer.addView(hintPatternView);
            hintPatternView.setHintPattern(pattern);
            if (selectedPatternName.equals(pattern.getName())) {
                hintPatternView.setSelected(true);
            } else {
                hintPatternView.setSelected(false);
            }
            hintPatternView.setOnClickListener(hintPatternClickListener);
        }
    }

    /**
     * Sets selection by name equality. Children that are not HintPatternView, or have no swatch,
     * are left as they are. Before the list is populated the child count is 0 and nothing changes;
     * populateHintPatterns later takes the selection from the preview instead.
     */
    public final void highlightHintPattern(String patternName) {
        int childCount = hintPatternContainer.getChildCount();
        for (int ii = 0; ii < childCount; ii++) {
            View child = hintPatternContainer.getChildAt(ii);
            if (child instanceof HintPatternView) {
                HintPatternView hintPatternView = (HintPatternView) child;
                PatternSwatch swatch = hintPatternView.getHintPattern();
                if (swatch != null) {
                    if (patternName.equals(swatch.getName())) {
                        hintPatternView.setSelected(true);
                    } else {
                        hintPatternView.setSelected(false);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the fragment as owner scopes the model to this fragment, so it outlives
        // configuration changes. It is created here so that it exists before onViewCreated uses
        // it.
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerContainer = view.findViewById(R.id.common_header_container);
        // Must follow the header lookup, since applyHeaderInset returns without doing anything
        // while headerContainer is null.
        applyHeaderInset();

        TextView titleTextView = view.findViewById(R.id.common_header_title);
        if (titleTextView != null) {
            titleTextView.setText(R.string.settings);
        }

        soundSwitch = view.findViewById(R.id.dialog_setting_sound);
        vibrationSwitch = view.findViewById(R.id.dialog_setting_vibration);
        autoNextSwitch = view.findViewById(R.id.dialog_setting_auto_next);
        colorSplatterSwitch = view.findViewById(R.id.dialog_setting_color_splatter_effect);
        hideCompleteSwitch = view.findViewById(R.id.hide_complete_switch);
        hideCompleteIcon = view.findViewById(R.id.hide_complete_Iv);

        soundSwitch.setOnClickListener(switchClickListener);
        vibrationSwitch.setOnClickListener(switchClickListener);
        hideCompleteSwitch.setOnClickListener(switchClickListener);
        autoNextSwitch.setOnClickListener(switchClickListener);
        colorSplatterSwitch.setOnClickListener(switchClickListener);

        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // A recreated view, for example on return from the back stack, gets one fresh observer
        // instead of a second one stacked on the first.
        viewModel.getSettingsRepository().getSettingsLiveData().observe(getViewLifecycleOwner(), colorSettings -> {
            updateSwitches(colorSettings);
        });

        hintPatternView = view.findViewById(R.id.hint_pattern_view);
        hintPatternContainer = view.findViewById(R.id.setting_hint_pattern_container);
        // Tapping the preview toggles the picker list.
        hintPatternView.setOnClickListener(v -> {
            toggleHintPatterns(v);
        });

        viewModel.getHintPatternLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                // A null name is ignored. An unknown name leaves the preview unchanged but still
                // runs highlightHintPattern. There it matches no row, so every row with a swatch
                // is deselected.
                if (name == null) {
                    return;
                }
                PatternSwatch swatch = PatternSwatch.findByName(name);
                if (swatch != null) {
                    hintPatternView.setHintPattern(swatch);
                }
                highlightHintPattern(name);
            }
        });

        // Each of the three link rows opens its page after a 500 ms delay posted on the tapped
        // view.
        policyContainer = view.findViewById(R.id.policy_container);
        policyContainer.setOnClickListener(v -> {
            onPolicyClicked(v);
        });
        feedbackContainer = view.findViewById(R.id.feedback_container);
        feedbackContainer.setOnClickListener(v -> {
            onFeedbackClicked(v);
        });
        tosContainer = view.findViewById(R.id.tos_container);
        tosContainer.setOnClickListener(v -> {
            onTermsClicked(v);
        });
    }

    // Pushes the header below the system bar inset reported by the host activity.
    public final void applyHeaderInset() {
        if (headerContainer == null) {
            return;
        }

        // The top inset is added to the header's current top padding. For example, padding 16 with
        // an inset of 24 becomes 40. It is applied once per onViewCreated, on a freshly inflated
        // header. Hosts that do not implement InsetsProvider leave the padding unchanged.
        FragmentActivity activity = getActivity();
        if (!(activity instanceof InsetsProvider)) {
            return;
        }
        InsetsProvider insetsProvider = (InsetsProvider) activity;
        Rect insets = insetsProvider.getInsets();
        headerContainer.setPadding(
                headerContainer.getPaddingLeft(),
                headerContainer.getPaddingTop() + insets.top,
                headerContainer.getPaddingRight(),
                headerContainer.getPaddingBottom()
        );
    }

    private void openPrivacyPolicy() {
        ExternalLinks.openPrivacyPolicy(getActivity());
    }

    private void onPolicyClicked(View v) {
        // The runnable runs on the main thread after 500 ms. getActivity is read when the delay
        // ends, not at the time of the click.
        v.postDelayed(() -> {
            openPrivacyPolicy();
        }, 500L);
    }

    private void openFeedback() {
        ExternalLinks.openFeedback(getActivity());
    }

    private void onFeedbackClicked(View v) {
        // Same 500 ms deferral as the policy row.
        v.postDelayed(() -> {
            openFeedback();
        }, 500L);
    }

    private void openTerms() {
        ExternalLinks.openTermsOfService(getActivity());
    }

    private void onTermsClicked(View v) {
        // Same 500 ms deferral as the policy row.
        v.postDelayed(() -> {
            openTerms();
        }, 500L);
    }
}
