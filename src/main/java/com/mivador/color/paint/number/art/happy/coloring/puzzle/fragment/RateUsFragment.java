package com.mivador.color.paint.number.art.happy.coloring.puzzle.fragment;

import androidx.fragment.app.DialogFragment;

// SKELETON: to be written by the start work.
public class RateUsFragment extends DialogFragment {
    public static RateUsFragment newInstance(String from) {
        return new RateUsFragment();
    }
}
