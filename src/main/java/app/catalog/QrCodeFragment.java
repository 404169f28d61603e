/*
 * Shows the user's QR code with the user's name and profile picture. onCreateView does all the
 * work: it encodes the "content" argument into a square QR bitmap, fills in the name from
 * UserSession, and decodes the user's picture from the profile pictures folder when storage
 * permission is granted, falling back to a bundled avatar.
 */
package app.catalog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.PermissionHelper;

import java.io.IOException;

import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QrCodeFragment extends Fragment {

    private String qrContent;
    private TextView contentsTextView;
    private ImageView qrImageView;
    private ImageView userImageView;
    private TextView userNameView;
    private View rootView;
    private String imagePath;

    public QrCodeFragment() {
    }

    /**
     * Stores the content under "content", the key onCreateView reads. requireArguments throws if
     * the no-argument constructor was used and no arguments were set later.
     */
    public QrCodeFragment(String content){
        Bundle args = new Bundle();
        args.putString("content", content);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.displayqrcode_layout, container, false);
        qrContent = requireArguments().getString("content");

        setHasOptionsMenu(false);

        contentsTextView = (TextView) result.findViewById(R.id.contents_text_view);
        qrImageView = (ImageView) result.findViewById(R.id.image_view);
        userImageView = (ImageView) result.findViewById(R.id.user_img);
        userNameView = (TextView) result.findViewById(R.id.user_name);
        rootView = result;

        // Encoding errors are caught and logged, leaving the QR image empty while the name and
        // picture still load.
        try {
            int qrSize = AppUtils.dpToPx(getContext(), 180.0F);
            BarcodeEncoder qrCodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = qrCodeEncoder.encodeBitmap(qrContent, BarcodeFormat.QR_CODE, qrSize, qrSize);

            qrImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        userNameView.setText(UserSession.getUserName(getContext()));

        // The picture file is named after the user id, so user 42 maps to 42.jpg in the profile
        // pictures folder.
        String fileName = String.valueOf(UserSession.getUserId(getContext()));

        // Without storage permission, or if the folder path throws, imagePath stays null.
        if (PermissionHelper.hasStoragePermission(getContext())) {
            try {
                imagePath = VivaAppManager.getInstance(getContext()).getProfilePicturesPath() + "/" + fileName + ".jpg";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        // Decodes at a quarter of each side, so an 800 by 800 photo becomes 200 by 200, a
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        options.inScaled = false;
        Bitmap userImage = BitmapFactory.decodeFile(imagePath, options);

        // Whenever decoding yields no bitmap, the bundled avatar is shown instead.
        if (userImage == null) {
            userImage = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_contact_large);
        }
        userImageView.setImageBitmap(userImage);


        return result;
    }
}
