package filler;

import android.content.Context;

import java.util.ArrayList;

// SKELETON: to be written by the coloring engine work.
public class FillerFactory {
    public static FillerDrawable fromAsset(Context context, String assetPath, ArrayList<String> tasks) throws Exception {
        return null;
    }

    public static FillerDrawable fromFile(Context context, String path, ArrayList<String> tasks) throws Exception {
        return null;
    }
}
