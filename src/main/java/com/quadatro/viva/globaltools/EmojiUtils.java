/*
 * Turns plain text into emoji-bearing text and drives the emoji picker UI. A static initializer
 * fills two ordered pattern tables. One is keyed on each item's description string and is used to
 * place image spans. The other is keyed on typed shortcuts such as ":)" and is used to rewrite
 * text into those descriptions. replaceShortcuts rewrites shortcuts in a builder into description
 * strings, and applyEmojiSpans, called directly or through the cached getCachedSpannable, renders
 * those descriptions as scaled drawables. Category lookups, tab and marker id arrays and category
 * names share one index order, and showVariantsPopup hands a tapped variant to onVariantSelected,
 * which updates the list, the anchor image and stored preferences.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.fragments.messenger.EmoticonPickerFragment;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.ItemGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmojiUtils {

    /**
     * Callback that decides whether a chosen variant is applied; when it returns false,
     * onVariantSelected only dismisses the popup.
     */
    public interface EmojiFilter {
        boolean accept(ItemGroup emoticonGroup);
    }

    /**
     * Single shared factory used by buildSpannable and getCachedSpannable.
     */
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Maps a literal pattern for each item's description to that item; insertion order decides
     * which matches applyEmojiSpans spans first.
     */
    public static final LinkedHashMap<Pattern, BaseItem> imagePatterns = new LinkedHashMap<>();

    /**
     * Maps shortcut text to an item; each key is quoted, so characters such as ( or $ match
     * literally rather than as regex syntax.
     */
    public static final LinkedHashMap<Pattern, BaseItem> textPatterns = new LinkedHashMap<>();

    /**
     * Holds rendered results keyed by text plus size flag; as a WeakHashMap, an entry may vanish
     * once its key string is no longer strongly referenced, so a lookup can miss and rebuild.
     */
    public static WeakHashMap<String, Spannable> spannableCache = null;

    static {
        // Loads the full item list once, when the class is first used; each item's description
        // becomes an image pattern.
        ArrayList<BaseItem> groups = ItemListBuilder.getInstance().getItems(false);
        for(BaseItem group : groups){
            addPattern(imagePatterns, group.getDescription(), group);
        }

        ItemRepository smileysAndPeople = ItemListBuilder.CoreSource.getInstance();
        ItemRepository nGroups = ItemListBuilder.GroupSource.getInstance();

        // Each shortcut maps to an item looked up by name in one category repository; "<3" comes
        // from the group source rather than the core source.
        addPattern(textPatterns, ":)", smileysAndPeople.findByName("e1564"));
        // Patterns are case sensitive, so upper and lower case forms are registered separately
        // where both should match.
        addPatterns(textPatterns, new String[]{":D", ":d"}, smileysAndPeople.findByName("e1565"));
        addPattern(textPatterns, ":(", smileysAndPeople.findByName("e1626"));
        addPatterns(textPatterns, new String[]{":P", ":p"}, smileysAndPeople.findByName("e1589"));
        addPattern(textPatterns, ":$", smileysAndPeople.findByName("e2425"));
        addPattern(textPatterns, ":@", smileysAndPeople.findByName("e1594"));
        addPattern(textPatterns, ";(", smileysAndPeople.findByName("e1606"));
        addPatterns(textPatterns, new String[]{":O", ":o"}, smileysAndPeople.findByName("e1611"));
        addPattern(textPatterns, ":*", smileysAndPeople.findByName("e1585"));
        addPatterns(textPatterns, new String[]{"B-)", "b-)"}, smileysAndPeople.findByName("e1575"));
        addPattern(textPatterns, ";)", smileysAndPeople.findByName("e1570"));
        addPattern(textPatterns, "<3", nGroups.findByName("e2546"));

        // Created here so lookups work once the class has loaded; getCachedSpannable also
        // recreates it if it is null.
        spannableCache = new WeakHashMap<>();
    }

    /**
     * Replaces every occurrence of each shortcut in pMutable, in place, with the mapped item's
     * description and returns the result; shortcuts run in table order, so text inserted by an
     * earlier shortcut is scanned by later ones.
     */
    public static String replaceShortcuts(Context pContext, StringBuilder pMutable) {
        for(Map.Entry<Pattern, BaseItem> entry : textPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(pMutable);

            BaseItem emoticon = entry.getValue();
            while(matcher.find()){
                pMutable.replace(matcher.start(), matcher.end(), emoticon.getDescription());
                // The builder changed length, so the search restarts just after the inserted
                // description and runs to the new end. For "a :) b", the match at 2..4 is replaced
                // and the search resumes at 2 plus the description length.
                matcher.region(matcher.start()+emoticon.getDescription().length(), pMutable.length());
            }
        }
        return pMutable.toString();
    }


    public static void addPattern(Map<Pattern, BaseItem> pMap, String pSmile, BaseItem pResId) {
        pMap.put(Pattern.compile(Pattern.quote(pSmile)), pResId);
    }
    public static void addPatterns(Map<Pattern, BaseItem> pMap, String[] pSmiles, BaseItem pResId) {
        for(String smile : pSmiles) {
            addPattern(pMap, smile, pResId);
        }

    }
    /**
     * Walks each description pattern over pSpannable and attaches one ImageSpan per match, sized
     * by pIsEmojiOnly; returns true if any pattern matched, even when its drawable could not be
     * loaded.
     */
    public static boolean applyEmojiSpans(Context pContext, Spannable pSpannable, boolean pIsEmojiOnly) {
        boolean found = false;

        Drawable d;
        for(Map.Entry<Pattern, BaseItem> entry : imagePatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(pSpannable);
            while(matcher.find()) {
                boolean set = true;
                // Spans lying wholly inside the match are removed, so a longer description
                // replaces shorter ones it covers; a span reaching outside the match keeps its
                // place and this match is skipped.
                for(ImageSpan span : pSpannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if(pSpannable.getSpanStart(span) < matcher.start() || pSpannable.getSpanEnd(span) > matcher.end()) { //an emoji span reaches past this match, so we have to skip this match
                        set = false;
                        break;
                    } else {
                        pSpannable.removeSpan(span);
                    }

                }
                if(!set) {
                    continue;
                }

                // The item's getCount() value is used as the drawable resource id.
                d = ResourcesCompat.getDrawable(pContext.getResources(), entry.getValue().getCount(), null);

                if(d != null) {
                    // Messages made only of emoji get the larger size, and inline emoji get the
                    // smaller one; bounds are square.
                    int lXdpi = (int) (pIsEmojiOnly ? pContext.getResources().getDimension(R.dimen.centered_emoji_size) : pContext.getResources().getDimension(R.dimen.centered_emoji_size_small));
                    d.setBounds(0, 0, lXdpi, lXdpi);
                    // The span is exclusive on both ends, so text typed next to the emoji does not
                    // extend it.
                    pSpannable.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


                found = true;
            }
        }

        return found;
    }

    /**
     * Decodes a resource bitmap in two passes: the first reads only its dimensions, then a sample
     * size is chosen against a fixed 96x48 target and the bitmap is decoded at that reduced size.
     */
    public static BitmapDrawable loadScaledDrawable(int pResource, Point pSize, Context pContext) {
        Context context = pContext.getApplicationContext();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), pResource, opts);
        // For a 400x200 resource, 80000 pixels divided by 1, 4 and 9 all exceed 6912 but 80000/16
        // = 5000 does not, so the sample is 4.
        opts.inSampleSize = calculateSampleSize(new Point(opts.outWidth, opts.outHeight), new Point(96, 48));
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferQualityOverSpeed = false;
        return new BitmapDrawable(pContext.getResources(), BitmapFactory.decodeResource(context.getResources(), pResource, opts));
    }

    /**
     * For a 200x100 image and a 96x48 target, 200*100 = 20000 exceeds 96*48*1.5 = 6912, so the
     * result is the smallest sample 2 for which 20000 / 2^2 = 5000 no longer exceeds it. The
     * result is 1 when the target has a non-positive side or the image already fits.
     */
    public static int calculateSampleSize(Point pImageSize, Point pTargetSize) {
        int lRoundedSample = 1;
        int lHeight = pImageSize.y;
        int lWidth = pImageSize.x;

        if(pTargetSize.x > 0 && pTargetSize.y > 0) {
            if(lHeight > pTargetSize.y || lWidth > pTargetSize.x) {
                // This height ratio is kept only when the pixel count is within budget: a 100x50
                // image against 96x48 gives 50/48 = 1, and 5000 pixels do not exceed 6912, so 1 is
                // returned.
                lRoundedSample = Math.round(lHeight / pTargetSize.y);
                int lTotalPixels = lHeight * lWidth;
                int lDesiredPixels = (int) (pTargetSize.x * pTargetSize.y * 1.5F);

                if(lTotalPixels > lDesiredPixels) {
                    int lSample = 1;
                    // The loop condition does the work: it stops at the smallest sample whose
                    // square brings the pixel count down to the budget.
                    for(; lTotalPixels / Math.pow(lSample, 2.0) > lDesiredPixels; lSample++) {
                    }
                    lRoundedSample = lSample;
                }
            }
        }

        return lRoundedSample;
    }


    /**
     * Indices are offset by one from getCategoryNames, which starts with Recents, so 0 is the
     * source for SmileysAndPeople. A negative index or one above 7 yields a repository whose
     * loadItems returns an empty list.
     */
    public static ItemRepository getCategoryByIndex(int pIndex) {
        switch (pIndex) {
            case 0:
                return ItemListBuilder.CoreSource.getInstance();
            case 1:
                return ItemListBuilder.BasicSource.getInstance();
            case 2:
                return ItemListBuilder.DetailSource.getInstance();
            case 3:
                return ItemListBuilder.AlphaSource.getInstance();
            case 4:
                return ItemListBuilder.HeaderSource.getInstance();
            case 5:
                return ItemListBuilder.EventSource.getInstance();
            case 6:
                return ItemListBuilder.GroupSource.getInstance();
            case 7:
                return ItemListBuilder.CategorySource.getInstance();
            default:
                return new ItemRepository() {
                    @Override
                    public ArrayList loadItems() {
                        return new ArrayList();
                    }
                };
        }
    }

    /**
     * A null or empty name returns the builder over all items; each known category name maps to
     * its index, and unknown names, including Recents, give an empty repository.
     */
    public static ItemRepository getCategoryByName(String pName) {
        if(TextUtils.isEmpty(pName)) {
            return ItemListBuilder.getInstance();
        } else {
            Integer lIndex = null;

            switch (pName) {
                case "SmileysAndPeople":
                    lIndex = 0;
                    break;
                case "AnimalsAndNature":
                    lIndex = 1;
                    break;
                case "FoodAndDrink":
                    lIndex = 2;
                    break;
                case "Activities":
                    lIndex = 3;
                    break;
                case "TravelAndPlaces":
                    lIndex = 4;
                    break;
                case "Objects":
                    lIndex = 5;
                    break;
                case "Symbols":
                    lIndex = 6;
                    break;
                case "Flags":
                    lIndex = 7;
            }

            return lIndex != null?getCategoryByIndex(lIndex):new ItemRepository() {
                @Override
                public ArrayList loadItems() {
                    return new ArrayList();
                }
            };
        }
    }

    /**
     * Creates one picker fragment per entry of getCategoryNames, in that order, so list positions
     * line up with getTabIds and getMarkerIds, which also have nine entries each.
     */
    public static List<EmoticonPickerFragment> buildCategories() {
        List<EmoticonPickerFragment> lCategories = new ArrayList();
        Iterator lItr = Arrays.asList(getCategoryNames()).iterator();

        while(lItr.hasNext()) {
            String lName = (String)lItr.next();
            EmoticonPickerFragment lCategory = (new EmoticonPickerFragment()).newInstance(lName);
            lCategories.add(lCategory);
        }

        return lCategories;
    }

    /**
     * Entries are index-aligned with getTabIds and getCategoryNames, so reordering one array means
     * reordering all three.
     */
    public static int[] getMarkerIds() {
        return new int[]{ R.id.emoji_recent_marker, R.id.emoji_smileys_and_people_marker, R.id.emoji_animals_and_nature_marker, R.id.emoji_food_and_drink_marker, R.id.emoji_activity_marker, R.id.emoji_travel_and_places_marker, R.id.emoji_objects_marker, R.id.emoji_symbols_marker, R.id.emoji_flags_marker };
    }

    public static int[] getTabIds() {
        return new int[]{ R.id.emoji_recent, R.id.emoji_smileys_and_people, R.id.emoji_animals_and_nature, R.id.emoji_food_and_drink, R.id.emoji_activity, R.id.emoji_travel_and_places, R.id.emoji_objects, R.id.emoji_symbols, R.id.emoji_flags };
    }

    public static String[] getCategoryNames() {
        return new String[]{"Recents", "SmileysAndPeople", "AnimalsAndNature", "FoodAndDrink", "Activities", "TravelAndPlaces", "Objects", "Symbols", "Flags"};
    }

    public static int getCategoryCount() {
        return getCategoryNames().length;
    }

    /**
     * Reads the id set stored under "emoji" in default preferences and resolves each id through
     * the full item list; ids with no matching item are dropped, and order follows the set's
     * iteration order.
     */
    public static ArrayList getRecentEmojis(){

        QuadatroApplication mApp = QuadatroApplication.getInstance();

        ArrayList ar = new ArrayList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        ArrayList<String> arItems = new ArrayList<String>(prefs.getStringSet("emoji", new LinkedHashSet<String>()));
        int len = arItems.size();
        for(int i=0; i < len; i++){
            BaseItem title = ItemListBuilder.getInstance().findById(arItems.get(i));
            if(title != null){
                ar.add(title);
            }
        }
        return ar;
    }

    /**
     * Builds a fresh, uncached spannable that is always sized as emoji-only; returns null for null
     * or empty input.
     */
    public static Spannable buildSpannable(Context pContext, CharSequence pString) {
        if(TextUtils.isEmpty(pString)) {
            return null;
        } else {
            Spannable spannable = spannableFactory.newSpannable(pString);
            applyEmojiSpans(pContext, spannable, true);
            return spannable;
        }
    }
    public static Spannable getSpannable(Context pContext, CharSequence pString) {
        return getCachedSpannable(pContext, pString, true);
    }

    public static Spannable getCachedSpannable(Context pContext, CharSequence pString, boolean pIsEmojiOnly) {
        if(TextUtils.isEmpty(pString)) {
            return null;
        } else {
            // The key joins the text and the size flag with a control-character separator, so "hi"
            // with true and "hi" with false are cached separately.
            CharSequence lKey = TextUtils.concat(pString.toString(), "\u0014", String.valueOf(pIsEmojiOnly));
            final String lStringKey = lKey.toString();
            if(spannableCache == null) {
                spannableCache = new WeakHashMap();
            }

            // On a miss the spannable is built and stored; on a hit the same instance is returned,
            // so changes one caller makes to it are seen by later callers.
            Spannable lOut = (Spannable)spannableCache.get(lStringKey);
            if(lOut == null) {
                lOut = spannableFactory.newSpannable(pString);
                applyEmojiSpans(pContext, lOut, pIsEmojiOnly);
                spannableCache.put(lStringKey, lOut);
            }

            return lOut;
        }
    }

    /**
     * Shows a horizontal popup of the variants of the group at pItemPos, only when the anchor
     * exists and the group has at least two children; each child is cast to ItemGroup and rendered
     * as a cell the size of the anchor.
     */
    public static void showVariantsPopup(final Context pContext, final View pAnchor, final ArrayList<BaseItem> nItems, final int pItemPos, final EmojiFilter pFilter) {

        BaseItem item = nItems.get(pItemPos);
        if(pAnchor != null && item != null && item.isGroup()) {
            final ItemGroup group = (ItemGroup) item;
            if(group.getChildren() != null && group.getChildren().size() >= 2) {
                LayoutInflater layoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ll = new LinearLayout(pContext);
                ll.setOrientation(LinearLayout.HORIZONTAL);

                ll.setBackgroundColor(ContextCompat.getColor(pContext, R.color.emoji_popup_related_list));
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                final PopupWindow pw = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Setting a background drawable, together with setOutsideTouchable and
                // setFocusable, lets outside touches and back presses dismiss the popup.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setOutsideTouchable(true);
                pw.setFocusable(true);

                for(int i = 0; i < group.getChildren().size(); i++) {
                    final ItemGroup emoticon = (ItemGroup)(group.getChildren().get(i));

                    View emojiItem = layoutInflater.inflate(R.layout.emoji_item_layout, null);
                    FrameLayout l_wrap = (FrameLayout) emojiItem.findViewById(R.id.lyEmojiItem);
                    ImageView imgEmoji = (ImageView) emojiItem.findViewById(R.id.imgEmoji);

                    imgEmoji.setBackgroundDrawable(loadScaledDrawable(emoticon.getCount(), new Point(), pContext));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pAnchor.getWidth(), pAnchor.getHeight());

                    // The first cell gets a 3dp left margin and later cells a 5dp left margin,
                    // with the last also getting 3dp on the right; with at least two children, the
                    // first and last cells are never the same.
                    if(i > 0){
                        params.leftMargin = AppUtils.dpToPx(pContext, 5.0F);
                        if(i == group.getChildren().size()-1){
                            params.rightMargin = AppUtils.dpToPx(pContext, 3.0F);
                        }
                    }else{
                        params.leftMargin = AppUtils.dpToPx(pContext, 3.0F);
                    }
                    params.bottomMargin = AppUtils.dpToPx(pContext, 5.0F);
                    params.topMargin = AppUtils.dpToPx(pContext, 5.0F);

                    emojiItem.setLayoutParams(params);

                    l_wrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onVariantSelected(pw, pFilter, emoticon, pContext, pAnchor, nItems, pItemPos, view);

                        }
                    });
                    ll.addView(emojiItem);
                }

                // The row is measured unconstrained before showing, because its width is needed to
                // center it over the anchor.
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                ll.measure(spec, spec);
                // For a 200px row over a 40px anchor, offsetX = -100 + 20 = -80, which centers the
                // row; a 40px tall anchor gives offsetY = -(80 + 30) = -110, moving the popup up
                // from its default spot below the anchor.
                int offsetX = -1 * (ll.getMeasuredWidth()/2) + pAnchor.getWidth()/2;
                int offsetY = -1 * (pAnchor.getHeight()*2+30);
                pw.showAsDropDown(pAnchor, offsetX, offsetY);
            }
        }
    }
    /**
     * Always dismisses the popup. Only when pFilter is non-null and accepts pEmoji does it record
     * a recent emoji, persist the variant under its owner name, mark it as owner, redraw the
     * anchor's imgEmoji and put the variant into pItems at pItemPosition.
     */
    public static void onVariantSelected(PopupWindow pPopupWindow, final EmojiUtils.EmojiFilter pFilter, final ItemGroup pEmoji, Context pContext, View pAnchor, ArrayList<BaseItem> pItems, int pItemPosition, View pItem) {
        pPopupWindow.dismiss();
        if(pFilter != null && pFilter.accept(pEmoji)) {
            ((QuadatroApplication)pContext.getApplicationContext()).addRecentEmoji(pEmoji.getDescription());

            UserSession.getInstance(pContext).saveSelectedVariant(pEmoji.getOwnerName(), pEmoji.getTitle());
            pEmoji.selectAsOwner();
            BitmapDrawable drawable = loadScaledDrawable(pEmoji.getCount(), new Point(), pContext);
            View imageView = pAnchor.findViewById(R.id.imgEmoji);
            imageView.setBackgroundDrawable(drawable);
            pItems.set(pItemPosition, pEmoji);
        }
    }

}
