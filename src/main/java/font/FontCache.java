/*
 * Loads typefaces from app assets once and keeps them in a static map keyed by asset path; both
 * lookups lock the map, so they never run at the same time.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public abstract class FontCache {
    public static final Map typefaceCache = new HashMap();

    public static Typeface getAwesomeFont(Context context) {
        synchronized (typefaceCache) {
            // This path shares the map with loadTypeface; a null stored there by a failed load
            // counts as a miss here.
            Typeface font = (Typeface) typefaceCache.get("fonts/fontawesome-webfont.ttf");
            if (font != null) {
                return font;
            }
            // Unlike loadTypeface, an exception from createFromAsset reaches the caller and
            // nothing is stored.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
            typefaceCache.put("fonts/fontawesome-webfont.ttf", font);
            return font;
        }
    }

    public static Typeface loadTypeface(Context context, String fileName) {
        Typeface font = null;
        synchronized (typefaceCache) {
            // Testing the key rather than the value is what makes a stored null count as a hit.
            if (!typefaceCache.containsKey(fileName)) {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), fileName);
                    typefaceCache.put(fileName, font);
                } catch (Exception e) {
                    new StringBuilder().append("Cannot create asset from ").append(fileName).append(". Ensure you have passed in the correct path and file name.");
                    // remember the failure so the asset is not looked up again
                    typefaceCache.put(fileName, null);
                    font = null;
                }
            } else {
                font = (Typeface) typefaceCache.get(fileName);
            }
        }
        return font;
    }
}
