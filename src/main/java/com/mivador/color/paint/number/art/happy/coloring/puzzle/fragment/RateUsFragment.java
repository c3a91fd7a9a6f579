/*
 * Shows a two-button rating dialog and logs an event each time the dialog is created. newInstance
 * stores the caller's source string in the fragment arguments, so it survives the fragment being
 * recreated, and onCreateDialog reads it back with requireArguments.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

import tracking.EventTracker;

/**
 * Asks for a rating: "rate" opens the app's store page, "later" only closes.
 */
public class RateUsFragment extends DialogFragment {
    public static RateUsFragment newInstance(String from) {
        RateUsFragment fragment = new RateUsFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // "from" tells where the dialog was asked for (the finished coloring page).
        EventTracker.logEvent("rate_us_show", requireArguments().getString("from"));
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.start_rate_message)
                .setPositiveButton(R.string.start_rate, (d, w) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.start_store_url, requireContext().getPackageName())))))
                .setNegativeButton(R.string.start_later, null)
                .create();
    }
}
