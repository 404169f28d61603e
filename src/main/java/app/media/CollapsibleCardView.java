/*
 * Builds a card from an inflated layout whose tappable title row shows or hides an info section
 * with an animated transition. One expanded flag, flipped on each tap, drives the section's
 * visibility, the arrow's rotation, the activated state of title and icon, and the spoken title
 * description. Callers set the title, an optional description and the content views of the info
 * section.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadatro.viva.R;

public class CollapsibleCardView extends FrameLayout {
    /**
     * Starts false, so the first tap expands; the click handler and setTitleContentDescription
     * both read it.
     */
    public boolean expanded;
    public LinearLayout infoContainer;
    public ImageView expandIcon;
    public TextView titleView;
    public TextView descriptionView;
    public View titleContainer;

    public CollapsibleCardView(Context context) {
        this(context, null);
    }

    public CollapsibleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsibleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.expanded = false;
        View view = LayoutInflater.from(context).inflate(R.layout.collapsible_card_content, this, true);
        this.titleContainer = view.findViewById(R.id.title_container);
        this.titleView = (TextView) view.findViewById(R.id.card_title);
        this.descriptionView = (TextView) view.findViewById(R.id.card_description);
        // The description stays hidden until setCardDescription supplies text.
        this.descriptionView.setVisibility(View.GONE);
        this.infoContainer = (LinearLayout) view.findViewById(R.id.collapsible_info);
        this.expandIcon = (ImageView) view.findViewById(R.id.expand_icon);
        this.expandIcon.setImageTintList(androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, R.color.collapsing_section));
        // Inflating with attachToRoot true returns this card, so view.getParent() is the card's
        // parent and the transition also moves siblings as the card resizes
        this.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollapsibleCardView.this.expanded = !CollapsibleCardView.this.expanded;
                Transition transition = TransitionInflater.from(CollapsibleCardView.this.getContext()).inflateTransition(R.transition.info_card_toggle);
                transition.setDuration(CollapsibleCardView.this.expanded ? 300 : 200);
                // beginDelayedTransition has to run before the visibility and rotation changes
                // below, so the transition records the old layout and animates to the new one.
                TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transition);
                CollapsibleCardView.this.infoContainer.setVisibility(CollapsibleCardView.this.expanded ? View.VISIBLE : View.GONE);
                // The 180 degree turn flips the arrow while expanded; the activated flag set next
                // is the state that a state list, such as the icon's tint, reacts to.
                CollapsibleCardView.this.expandIcon.setRotation(CollapsibleCardView.this.expanded ? 180.0f : 0.0f);
                CollapsibleCardView.this.expandIcon.setActivated(CollapsibleCardView.this.expanded);
                CollapsibleCardView.this.titleView.setActivated(CollapsibleCardView.this.expanded);
                // The description is rebuilt from the title's current text so that it announces
                // the new state.
                CollapsibleCardView.this.setTitleContentDescription(CollapsibleCardView.this.titleView.getText().toString());
            }
        });
    }

    private void setTitleContentDescription(String title) {
        Resources res = getResources();
        // A title "Settings" gives "Settings, " followed by the expanded or collapsed string,
        // whichever matches the flag.
        this.titleView.setContentDescription(title + ", " + (this.expanded ? res.getString(R.string.expanded) : res.getString(R.string.collapsed)));
    }

    @Override
    public void removeAllViews() {
        // Only the info section is emptied; the title and description views the card inflated
        // stay. The null check covers a call made before the constructor has assigned
        // infoContainer.
        if (this.infoContainer != null) {
            this.infoContainer.removeAllViews();
        }
    }

    public void setCardDescription(String description) {
        // Every call makes the description visible, even if it was hidden before.
        this.descriptionView.setVisibility(View.VISIBLE);
        this.descriptionView.setText(description);
    }

    public void setCardTitle(String title) {
        this.titleView.setText(title);
        setTitleContentDescription(title);
    }

    public void setCardView(View view) {
        // Added views go into the info section, so they show only while that section is visible.
        this.infoContainer.addView(view);
    }
}
