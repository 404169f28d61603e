package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Balbale's post search: the posts of the feed whose text holds the searched word. */
@RunWith(RobolectricTestRunner.class)
public class BalbaleSearchTest extends BalbaleTestBase {

    @Test
    public void aSearchListsThePostsThatHoldTheWord() throws Exception {
        addPost(1, "Sunset at the beach", "2026-12-14T10:00:00.000");
        addPost(2, "Coffee time", "2026-12-14T11:00:00.000");
        addPost(3, "Back from the #beach", "2026-12-14T12:00:00.000");
        BalbaleSearchActivity activity = Robolectric.buildActivity(BalbaleSearchActivity.class,
                new Intent().putExtra("SearchType", 0)).setup().get();

        activity.searchInput.setText("beach");
        TestSetup.tap(activity.findViewById(R.id.iv_search));

        waitFor(() -> activity.postAdapter != null && activity.postAdapter.getCount() == 2);
        assertEquals("Sunset at the beach", activity.postAdapter.getItem(0).Content);
        assertEquals("Back from the #beach", activity.postAdapter.getItem(1).Content);
    }

    @Test
    public void aTappedHashtagOfAFoundPostOpensItsSearch() throws Exception {
        JsonObject tag = new JsonObject();
        tag.addProperty("Text", "beach");
        JsonArray indices = new JsonArray();
        indices.add(14);
        indices.add(20);
        tag.add("Indices", indices);
        JsonArray hashtags = new JsonArray();
        hashtags.add(tag);
        addPost(3, "Back from the #beach", "2026-12-14T12:00:00.000").add("Hashtags", hashtags);
        BalbaleSearchActivity activity = Robolectric.buildActivity(BalbaleSearchActivity.class,
                new Intent().putExtra("SearchType", 0)).setup().visible().get();
        activity.searchInput.setText("beach");
        TestSetup.tap(activity.findViewById(R.id.iv_search));
        waitFor(() -> activity.postAdapter != null && activity.postAdapter.getCount() == 1);
        ShadowLooper.idleMainLooper();

        TextView text = activity.listView.getChildAt(0).findViewById(R.id.text_item);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(14, 20, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalbaleSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#beach", search.getStringExtra("HashTagText"));
    }
}
