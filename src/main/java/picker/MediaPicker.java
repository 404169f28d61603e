package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks images for a screen: under request code 293 the camera and the gallery are offered, under
 * any other code the gallery alone. The screen hands its activity result to handleResult; each
 * image is copied into the folder given here and reported to the listener from a background
 * thread.
 */
public class MediaPicker {
    // The request code under which the camera is offered beside the gallery.
    private static final int CAPTURE_REQUEST = 293;

    private final Activity activity;
    private final int requestCode;
    private final String folder;
    private final boolean multiple;
    private PickerListener listener;
    private File cameraFile;

    public MediaPicker(Activity activity, int requestCode, String folder, boolean multiple) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.folder = folder;
        this.multiple = multiple;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void start() {
        File dir = new File(folder);
        dir.mkdirs();
        Intent intent;
        if (requestCode == CAPTURE_REQUEST) {
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            intent = IntentFactory.createGalleryIntent(activity, AppUtils.getFileUri(activity, cameraFile), true);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            if (listener != null) listener.onError(e.getMessage());
        }
    }

    /**
     * Takes the result of the screen started by start(). Picked content is copied into the folder;
     * with no content returned, the camera's file is the result.
     */
    public void handleResult(int resultRequestCode, final Intent data) {
        if (resultRequestCode != requestCode) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> uris = new ArrayList<>();
                if (data != null) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount() && (multiple || uris.isEmpty()); i++) {
                            uris.add(clipData.getItemAt(i).getUri());
                        }
                    } else if (data.getData() != null) {
                        uris.add(data.getData());
                    }
                }
                try {
                    if (uris.isEmpty()) {
                        if (cameraFile == null || !cameraFile.exists() || cameraFile.length() == 0) {
                            throw new Exception("No image was picked");
                        }
                        if (listener != null) listener.onPicked(new PickResult(cameraFile.getAbsolutePath()));
                        return;
                    }
                    for (Uri uri : uris) {
                        File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", new File(folder));
                        copy(uri, file);
                        if (listener != null) listener.onPicked(new PickResult(file.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    if (listener != null) listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private void copy(Uri uri, File file) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new Exception("Cannot read " + uri);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }
}
