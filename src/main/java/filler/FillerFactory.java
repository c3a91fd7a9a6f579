/*
 * Turns a page zip, opened from the app's assets or from a file path, into a FillerDrawable. Both
 * entry points open a stream and hand it to fromZip, which walks the zip for the page.svg entry
 * and parses that entry in place. The parse reads the viewBox size and every path, sorting paths
 * into numbered areas and stroked lines. It passes them with the saved tasks to the FillerDrawable
 * constructor, and any XML or runtime failure during the parse surfaces as SVGParseException.
 */
package filler;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.svg.SVGParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Builds a page from its zip. The zip's page.svg has a viewBox "0 0 W H" and paths: a path with a
 * fill colour is an area (areas of one colour share a number, numbered from 1 in order of first
 * appearance); a path with fill "none" and a stroke is line art. The saved tasks are replayed.
 */
public class FillerFactory {
    public static FillerDrawable fromAsset(Context context, String assetPath, ArrayList<String> tasks) throws Exception {
        // The asset stream is closed by try-with-resources only after the drawable is fully built,
        // so the whole zip read and parse happen inside this block.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return fromZip(in, tasks);
        }
    }

    public static FillerDrawable fromFile(Context context, String path, ArrayList<String> tasks) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return fromZip(in, tasks);
        }
    }

    private static FillerDrawable fromZip(InputStream in, ArrayList<String> tasks)
            throws IOException, SVGParseException {
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in));
        // Entries are visited in zip order and the first one named exactly page.svg is used; other
        // entries are skipped unread.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if ("page.svg".equals(entry.getName())) {
                // The ZipInputStream is positioned at this entry and yields only its bytes, so the
                // parser sees page.svg alone.
                return parse(zip, tasks);
            }
        }
        throw new IOException("no page.svg in the page zip");
    }

    private static FillerDrawable parse(InputStream in, ArrayList<String> tasks) throws IOException,
            SVGParseException {
        float[] size = null;
        ArrayList<FillerDrawable.Area> areas = new ArrayList<>();
        ArrayList<FillerDrawable.Area> lines = new ArrayList<>();
        HashMap<Integer, Integer> numbers = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter here; text, end tags and other events are skipped.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    // Trimmed first so a leading space gives no empty first part, then split on
                    // runs of spaces or commas: "0,0 800 600" gives four parts and a size of 800
                    // by 600. A missing viewBox or fewer than four parts throws a runtime
                    // exception, which the catch below reports as SVGParseException.
                    String[] box = parser.getAttributeValue(null, "viewBox").trim().split("[\\s,]+");
                    size = new float[]{Float.parseFloat(box[2]), Float.parseFloat(box[3])};
                } else if ("path".equals(parser.getName())) {
                    FillerDrawable.Area area = new FillerDrawable.Area();
                    area.path = PathParser.createPathFromPathData(parser.getAttributeValue(null, "d"));
                    String fill = parser.getAttributeValue(null, "fill");
                    String stroke = parser.getAttributeValue(null, "stroke");
                    // Any fill value other than "none" is taken as an area colour.
                    if (!"none".equals(fill)) {
                        area.color = Color.parseColor(fill);
                        // Numbers follow the order of first appearance: fills red, blue, red give
                        // the areas the numbers 1, 2, 1.
                        if (!numbers.containsKey(area.color)) {
                            numbers.put(area.color, numbers.size() + 1);
                        }
                        area.number = numbers.get(area.color);
                        areas.add(area);
                    } else if (stroke != null) {
                        area.color = Color.parseColor(stroke);
                        String width = parser.getAttributeValue(null, "stroke-width");
                        // Without a stroke-width attribute the line is 1 unit wide.
                        area.stroke = width == null ? 1 : Float.parseFloat(width);
                        lines.add(area);
                    }
                }
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new SVGParseException("bad page.svg: " + e.getMessage(), e);
        }
        // Paths read before the svg tag are still kept; only a missing size fails the page, and a
        // later svg tag replaces an earlier size.
        if (size == null) {
            throw new SVGParseException("page.svg has no <svg viewBox>");
        }
        return new FillerDrawable(size[0], size[1], areas, lines, tasks);
    }
}
