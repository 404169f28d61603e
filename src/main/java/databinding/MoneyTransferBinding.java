package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the root and the child views of R.layout.activity_money_transfer. bind fails with the
 * name of the first id it cannot find, so on any instance no field is null.
 */
public final class MoneyTransferBinding {
    public final ConstraintLayout root;
    public final Toolbar toolbar;
    public final TextInputEditText phoneInput;
    public final CountryCodePicker countryCodePicker;
    public final ImageButton pickContactButton;
    public final TextInputEditText amountInput;
    public final TextView amountBalanceText;
    public final TextView storeBalanceText;
    public final AppCompatButton transferButton;
    public final LottieAnimationView loadingAnimation;

    private MoneyTransferBinding(ConstraintLayout root, View rootView) {
        this.root = root;
        this.toolbar = find(rootView, R.id.toolbar);
        this.phoneInput = find(rootView, R.id.phoneInput);
        this.countryCodePicker = find(rootView, R.id.countryCodePicker);
        this.pickContactButton = find(rootView, R.id.pickContactButton);
        this.amountInput = find(rootView, R.id.amountInput);
        this.amountBalanceText = find(rootView, R.id.amountBalanceText);
        this.storeBalanceText = find(rootView, R.id.storeBalanceText);
        this.transferButton = find(rootView, R.id.transferButton);
        this.loadingAnimation = find(rootView, R.id.loadingAnimation);
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static MoneyTransferBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_money_transfer, null, false);
        return new MoneyTransferBinding((ConstraintLayout) view, view);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
