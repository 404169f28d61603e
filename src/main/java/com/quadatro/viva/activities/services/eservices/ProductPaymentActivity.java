/*
 * Lets the user pick a payment method from two collapsible sections, stored wallets and a single
 * credit card option, and then confirm the choice. onCreate shows both sections, loads wallets
 * from WelvoVexDatabase on the disk executor while it builds the card option at once, and
 * registers one-shot layout listeners that record each section's content height. Each option is a
 * card tagged "Wallet" or "CreditCard"; selecting one highlights it, and the pay button acts on
 * that tag. Toggling a section animates its scroll view's height between 0 and the recorded
 * height, with two flags tracking which sections are open.
 */
package com.quadatro.viva.activities.services.eservices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.binding.ProductPaymentBinding;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;

import java.util.ArrayList;
import java.util.List;

import app.wallet.model.TopUpState;

public class ProductPaymentActivity extends AppCompatActivity {
    /**
     * Both sections start open, matching showSections.
     */
    private boolean walletExpanded = true;
    private boolean cardExpanded = true;
    /**
     * Heights measured after the first layout, the wallets' again once they are read; expanding animates back up to these values.
     */
    private int walletHeight = 0;
    private int cardHeight = 0;
    /**
     * The highlighted card and its radio button; both stay null until the first selection.
     */
    private MaterialCardView selectedCard;
    private RadioButton selectedRadio;
    private ProductPaymentBinding binding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ProductPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar();

        //Setting status bar color
        getWindow().setStatusBarColor(ContextCompat.getColor(ProductPaymentActivity.this, R.color.primaryColor));
        // Set click listeners for the toggle sections
        binding.headerLayout.setOnClickListener(this::onWalletToggle);
        binding.headerLayoutCreditCard.setOnClickListener(this::onCardToggle);
        showSections();      //initially show sections
        loadWallets();     //Load Wallet Options to be displayed for the user
        loadCardOptions();//Load Payment Options to be displayed for the user
        // The listeners are registered after the card option is added, so the card height measured
        // at the first layout includes it; wallets read later set the wallet height again.
        bindSectionToggles();
        bindPayButton();
    }


   private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.payment);
        }
    }

    //Inflate options
    private void populateOptions(List<TopUpState> options, LinearLayout container, String payment_type) {
        // Old items are removed first, so repeated calls do not stack duplicates.
        container.removeAllViews();
        for (TopUpState option : options) {
            View item = LayoutInflater.from(this).inflate(R.layout.eservices_product_payment_item, container, false);
            bindWalletItem(option, item, payment_type);
            container.addView(item);
        }
        // The posted step runs after the new items are laid out, then pins the container's height
        // to the measured value.
        container.post(() -> lockLayoutHeight(container));
    }

    private interface HeightCallback {
        void onHeightReady(int height);
    }

    private void bindWalletItem(TopUpState option, View item, String payment_type) {
        ImageView icon = item.findViewById(R.id.walletIcon);
        TextView title = item.findViewById(R.id.walletTitle);
        TextView subtitle = item.findViewById(R.id.walletSubtitle);
        RadioButton radioButton = item.findViewById(R.id.walletRadioButton);
        MaterialCardView card = (MaterialCardView) item;
        //Bind Wallet Icon
        icon.setImageResource(R.drawable.vec_wallets);
        //Bind Wallet Title
        title.setText(option.name);
        //Bind Wallet Subtitle
        subtitle.setText(option.amount != null ? option.amount + " " + option.currency : "");
        // Options without an amount show only the title, and their subtitle takes no space.
        subtitle.setVisibility(option.amount != null ? View.VISIBLE : View.GONE);
        // Save reference for click handling
        card.setTag(payment_type);

        View.OnClickListener listener = v -> onOptionClick(card, radioButton, v);
        // The same listener is on the card and the radio button, so a tap on either selects the
        // option.
        item.setOnClickListener(listener);
        radioButton.setOnClickListener(listener);
    }
    private void loadCardOptions() {
        //Simply Populatng one option - "Credit Card"
        List<TopUpState> options = new ArrayList<>();
        options.add(new TopUpState("Credit Card"));
        // The single option is built from a name alone and tagged "CreditCard".
        populateOptions(options, binding.creditCardContainer, "CreditCard");
    }
    private void loadWallets() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // The database read runs off the UI thread; the progress bar stays visible until
        // showWalletOptions hides it.
        AppExecutors.getInstance().getDiskIO().execute(this::loadWalletOptions);
    }

    private void loadWalletOptions() {
        WelvoVexDatabase db = WelvoVexDatabase.getInstance(this);
        List<TopUpState> options = db.getWalletDao().getAll();
        // Views may only be touched on the UI thread, so the list is handed back there.
        runOnUiThread(() -> showWalletOptions(options));
    }

    private void showWalletOptions(List<TopUpState> options) {
        binding.progressBar.setVisibility(View.GONE);
        populateOptions(options, binding.walletsContainer, "Wallet");
        // Wallets read after the first layout give the section their height once they are laid out.
        binding.walletsContainer.post(() -> setWalletHeight(binding.walletsContainer.getHeight()));
    }

    //UI Related Methods
    private void onWalletToggle(View view) {
        toggleSection(true);
    }

    private void onCardToggle(View view) {
        toggleSection(false);
    }

    private void showSections() {
        binding.walletsScrollView.setVisibility(View.VISIBLE);
        binding.expandCollapseIcon.setImageResource(R.drawable.ic_navigation_collapse);
        binding.creditCardScrollView.setVisibility(View.VISIBLE);
        binding.expandCollapseIconCreditCard.setImageResource(R.drawable.ic_navigation_collapse);
    }

    private void bindSectionToggles() {
        // The lambdas store each measured height and fix the scroll view to it.
        waitForLayout(binding.walletsScrollView, binding.walletsContainer, height -> setWalletHeight(height));
        waitForLayout(binding.creditCardScrollView, binding.creditCardContainer, height -> setCardHeight(height));
    }

    private void bindPayButton() {
        binding.btnOperation.setOnClickListener(this::onPayClick);
    }

    private void toggleSection(boolean isWallet) {
        if (isWallet) {
            // The flag flips before the animation starts, so it already holds the target state
            // when a collapse's end check runs.
            walletExpanded = !walletExpanded;
            if (walletExpanded) {
                // If no height has been recorded yet, walletHeight is 0 and the expansion animates
                // from 0 to 0.
                expandSection(binding.walletsScrollView, walletHeight, binding.expandCollapseIcon);
            } else {
                collapseSection(binding.walletsScrollView, binding.expandCollapseIcon);
            }
        } else {
            cardExpanded = !cardExpanded;
            if (cardExpanded) {
                expandSection(binding.creditCardScrollView, cardHeight, binding.expandCollapseIconCreditCard);
            } else {
                collapseSection(binding.creditCardScrollView, binding.expandCollapseIconCreditCard);
            }
        }
    }

    private void setWalletHeight(int height) {
        walletHeight = height;
        // The scroll view is pinned to the content height, which is the height that expandSection
        // later animates back to.
        binding.walletsScrollView.getLayoutParams().height = walletHeight;
        binding.walletsScrollView.requestLayout();
    }

    private void setCardHeight(int height) {
        cardHeight = height;
        binding.creditCardScrollView.getLayoutParams().height = cardHeight;
        binding.creditCardScrollView.requestLayout();
    }

    private void expandSection(View section, int height, ImageView icon) {
        section.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.ic_navigation_collapse);
        // Expansion always starts from 0, however far a collapse had got.
        animateHeight(section, 0, height, 200);
    }

    private void collapseSection(View section, ImageView icon) {
        // Collapses over 100 ms from the current height to 0; the view is hidden and the icon
        // swapped only after the animation ends, and only if the section is still collapsed.
        animateHeightThen(section, section.getHeight(), 0, 100, () -> {
            if (!(section == binding.walletsScrollView ? walletExpanded : cardExpanded)) {
                collapseView(section, icon);
            }
        });
    }

    private void onPayClick(View view) {
        // With no option chosen there is no stored card, so the pay button only shows an error.
        if(selectedCard == null)
        {
            showError("Please select a payment method");
            return;
        }
        // The tag was set to the option's payment type when the item was bound.
        String payment_type = (String) selectedCard.getTag();
        // Putting the literal first makes a missing tag fall through to the error branch.
        if("Wallet".equals(payment_type))
        {
            payWithWallet();
        } else if ("CreditCard".equals(payment_type)) {
            payWithCard();
        }else{
            showError("Invalid payment method selected");
        }

    }

    private void onOptionClick(MaterialCardView card, RadioButton radio, View v) {
        selectPaymentOption(card, radio);
    }
    private void clearSelection() {
        // There is nothing to reset before the first selection.
        if (selectedCard != null && selectedRadio != null) {
            selectedCard.setStrokeColor(getResources().getColor(R.color.darker_gray));
            // A gray stroke of width 1 is the unselected look; selectPaymentOption uses purple and
            // width 6.
            selectedCard.setStrokeWidth(1);
            selectedRadio.setChecked(false);
        }
    }
    //Utilities Tools
    private void waitForLayout(View view, View contentToMeasure, HeightCallback callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = contentToMeasure.getHeight();
                // The listener removes itself before the callback, so each height is taken only
                // from the first global layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onHeightReady(height);
            }
        });
    }
    private void lockLayoutHeight(LinearLayout container) {
        int height = container.getHeight();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        // Changing the params alone does not trigger a relayout; requestLayout applies the new
        // fixed height.
        container.requestLayout();
    }
    /**
     * Expansion uses this form, with no end action.
     */
    private void animateHeight(View view, int start, int end, int duration) {
        animateHeightThen(view, start, end, duration, null);
    }
    private void animateHeightThen(View view, int start, int end, int duration, Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(valueAnimator -> {
            // Each frame writes the animated value into the layout height; for example, a 100 ms
            // collapse from 300 steps down to 0.
            view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            view.requestLayout();
        });
        // Only collapses pass an end action.
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
    /**
     * Static because it touches only the views it is given.
     */
    private static void collapseView(View section, ImageView icon) {
        section.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.ic_navigation_expand);
    }

    private void selectPaymentOption(MaterialCardView card, RadioButton radio) {
        // Prevent reselecting the same option
        if (card == selectedCard) {
            // A second tap on the selected card leaves its highlight and checked radio button as
            // they are.
            return;
        }

        clearSelection();

        // Apply modern border highlight
        card.setStrokeColor(getResources().getColor(R.color.holo_purple));
        card.setStrokeWidth(6);

        // Check radio button
        radio.setChecked(true);

        // Save reference
        selectedCard = card;
        selectedRadio = radio;
    }
    private void payWithWallet() {
        showMessage("Proceeding with Wallet payment");
    }

    private void payWithCard() {
        showMessage("Proceeding with Credit Card payment");
    }
    private void showError( String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    private void showMessage( String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in setupToolbar, behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
