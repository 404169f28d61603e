package app.merchant;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.quadatro.viva.TestSetup;
import com.telsano.merchant.models.CardData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The card PIN dialog of the merchant card payments. */
@RunWith(RobolectricTestRunner.class)
public class CardPinDialogTest {

    @Test
    public void cancelClosesTheScreenThatAskedToBeClosedOnCancel() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.showCardPinDialog(screen, new CardData(), true, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSetup.tapInSight(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(screen.isFinishing());
    }
}
