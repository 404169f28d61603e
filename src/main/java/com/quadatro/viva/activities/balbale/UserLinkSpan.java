/*
 * Clickable text span that opens BalbaleUserActivity for the user in value and draws the link
 * without an underline.
 */
package com.quadatro.viva.activities.balbale;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UserLinkSpan extends ClickableSpan {
    public Object value;
    public Context context;

    public UserLinkSpan(Context context) {
        this.context = context;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void onClick(View widget) {

        Intent i = new Intent(context, BalbaleUserActivity.class);

        // value must hold a Long, because the cast from Object unboxes it: a null value throws
        // NullPointerException and any other type throws ClassCastException when the span is
        // tapped.
        i.putExtra("mUserId", (long)getValue());

        context.startActivity(i);
    }

    @Override
    public void updateDrawState(TextPaint ds) {// override updateDrawState
        super.updateDrawState(ds);
        ds.setUnderlineText(false); // set to false to remove underline
    }
}
