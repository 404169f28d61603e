package imagepicker;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.binding.NewWalletActivationFragmentBinding;

/**
 * One picture to supply (an ID side or a selfie): the add button picks an image from the
 * gallery and shows it, the remove button clears it. The picture chosen is in ivPicture and in
 * getImageUri.
 */
public class ImageFragment extends Fragment {

    private NewWalletActivationFragmentBinding binding;
    private Uri imageUri;

    private final ActivityResultLauncher<String> picker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) {
                    showImage(uri);
                }
            });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = NewWalletActivationFragmentBinding.inflate(inflater, container, false);
        binding.ivAdd.setOnClickListener(v -> picker.launch("image/*"));
        binding.ivRemove.setOnClickListener(v -> showImage(null));
        showImage(imageUri);
        return binding.getRoot();
    }

    public final void showImage(Uri uri) {
        imageUri = uri;
        if (binding == null) {
            return;
        }
        binding.ivPicture.setImageURI(uri);
        if (uri == null) {
            binding.ivPicture.setImageDrawable(null);
        }
        binding.ivRemove.setVisibility(uri == null ? View.GONE : View.VISIBLE);
        binding.ivAdd.setVisibility(uri == null ? View.VISIBLE : View.GONE);
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
