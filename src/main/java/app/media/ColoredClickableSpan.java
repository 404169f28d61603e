/*
 * A clickable text span that draws its text in a chosen color, blue and not underlined by default,
 * whose click does nothing unless a subclass overrides onClick.
 */
package app.media;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class ColoredClickableSpan extends ClickableSpan {
    public int color;
    public boolean underline;

    @Override
    public void onClick(View view) {
    }

    public ColoredClickableSpan() {
        this(Color.BLUE, false);
    }

    public ColoredClickableSpan(int color, boolean underline) {
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.color);
        ds.setUnderlineText(this.underline);
    }
}
