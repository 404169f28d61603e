/*
 * Lists a contact's shared documents from a MediaItem list that is handed in by
 * ProfileMediaSectionAdapter and shared with it without copying. Document rows show an icon chosen
 * by file extension and the file name. Any other kind shows its bitmap and hides the name. Tapping
 * a document checks storage permission and may remap the path through VivaAppManager. For APK
 * files it may first send the user to the install-permission settings. It then has the media
 * scanner index the file and opens the resulting URI with an intent from IntentFactory. A long
 * press adds a go-to-message entry whose action the fragment binds.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.objects.ContactInfo2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DocsAdapter extends RecyclerView.Adapter<DocsAdapter.DocViewHolder> {

    public final List items;
    public final ContactInfo2 account;
    public final SimpleDateFormat dateFormat;
    public final ProfileMediaSectionAdapter fragment;
    public final ProfileMediaTabActivity activity;

    public DocsAdapter(ProfileMediaSectionAdapter fragment, List pItems) {
        this.fragment = fragment;
        this.items = pItems;
        this.account = fragment.account;
        this.dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        // The cast requires the fragment's activity to be a ProfileMediaTabActivity, whose
        // requestPermission is used when a document is opened.
        this.activity = (ProfileMediaTabActivity) fragment.activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        public View rootView;
        public ImageView thumbnail;
        public TextView fileName;

        public DocViewHolder(View root) {
            super(root);
            rootView = root;
            thumbnail = root.findViewById(R.id.imageViewMedia);
            fileName = root.findViewById(R.id.textViewFileName);
            root.setOnClickListener(this);
            root.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // The handler is registered only on the root view, so this matches every click the row
            // receives.
            if (v.getId() == rootView.getId()) {

                // NO_POSITION means the row is being removed or rebound, and the click is ignored.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                MediaItem item = (MediaItem) items.get(position);
                String path = item.path;
                MediaItem.MediaKind mediaKind = item.kind;

                System.out.println("pathImageView path " + path);

                if (path != null) {
                    // Only DOCUMENT items react to a tap; other kinds with a path do nothing.
                    if (mediaKind == MediaItem.MediaKind.DOCUMENT) {
                        File file = new File(path);
                        if(file.exists()) {
                            // requestPermission(0) returns the result of
                            // PermissionsActivity.ensurePermissions. A true result ends the click
                            // here, and the file is not opened on this tap.
                            if(activity.requestPermission(0)) //read
                                return;
                            // Paths outside the primary external storage and not on an external SD
                            // card are passed through getPathForType with type 42. If that throws
                            // IOException, the stored path is used unchanged.
                            if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) && !AppUtils.isExternalSdPath(path)) {
                                try {
                                    path = VivaAppManager.getInstance(activity).getPathForType(path, 42);
                                } catch(IOException e) {
                                    // keep the original path
                                }
                            }
                            final String mimeType = AppUtils.getMimeTypeFromUrl(path);
                            // On Android 8.0 and later, opening an APK needs the
                            // install-unknown-apps grant. Without it, the settings screen for this
                            // package (a "package:" URI plus the package name) is started with
                            // request code 149, and the file is not opened.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mimeType != null && mimeType.equals("application/vnd.android.package-archive")) {
                                boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
                                if (!canInstall) {
                                    activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", activity.getPackageName()))), 149);
                                    return;
                                }
                            }
                            // The scan runs asynchronously, and the file is opened only from the
                            // completion callback, using the URI the scanner returns.
                            MediaScannerConnection.scanFile(activity, new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    try {
                                        // On Android 7.0 and later, APKs are opened through the
                                        // URI from AppUtils.getFileUriDefault rather than the
                                        // scanner's URI.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mimeType != null && mimeType.equals("application/vnd.android.package-archive"))
                                            uri = AppUtils.getFileUriDefault(new File(path));
                                        activity.startActivity(IntentFactory.createOpenFileIntent(activity, uri, "", mimeType));
                                    } catch (Exception ex) {
                                        // Any failure, including no app accepting the intent,
                                        // shows a toast. It is posted to the main looper because
                                        // the scan callback need not run on the UI thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, activity.getString(R.string.msg_unable_performthisaction_check_file_x,path), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(v.getContext(), v.getContext().getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else
                    Toast.makeText(v.getContext(), "Invalid path!", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            MenuItem gotoMsgItem = menu.add(0, R.id.go_to_msg, 1, R.string.menu_go_to_msg);
            // The position is passed unchecked and can be NO_POSITION; bindGoToMessageMenu
            // receives the shared list with it.
            fragment.bindGoToMessageMenu(gotoMsgItem, items, this.getBindingAdapterPosition());
        }
    }

    public final String getFileExtension(String filePath) {
        // Returns the text after the last dot. Example: "/docs/report.final.PDF" gives "PDF", and
        // a name without a dot, such as "/docs/readme", gives the whole path. Trailing empty parts
        // are dropped by split, so "." yields an empty array and the method returns "".
        String[] splitedString = filePath.split("\\.");
        if (splitedString.length > 0)
            return splitedString[splitedString.length - 1];
        return "";
    }

    public final String getFileName(String filePath) {
        File file = new File(filePath);
        return file.getName();
    }

    /**
     * Comparison ignores case, so "PDF" and "pdf" pick the same icon; any unlisted extension,
     * including "", gets thumb_default.
     */
    public static int getThumbForExtension(String ext) {
        if (ext.equalsIgnoreCase("txt"))
            return R.drawable.thumb_txt;
        else if (ext.equalsIgnoreCase("pdf"))
            return R.drawable.thumb_pdfs;
        else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("odt"))
            return R.drawable.thumb_word;
        else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pps") || ext.equalsIgnoreCase("ppsx") || ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("odp"))
            return R.drawable.thumb_powerpoint;
        else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("ods"))
            return R.drawable.thumb_excel;
        else if (ext.equalsIgnoreCase("csv"))
            return R.drawable.thumb_csv;
        else if (ext.equalsIgnoreCase("vss") || ext.equalsIgnoreCase("vsd") || ext.equalsIgnoreCase("vsdx"))
            return R.drawable.thumb_vsd;
        else
            return R.drawable.thumb_default;
    }

    public void bindDocument(DocViewHolder holder, final int index) {

        MediaItem item = (MediaItem) items.get(index);
        String path = item.path;
        MediaItem.MediaKind mediaKind = item.kind;

        if (mediaKind == MediaItem.MediaKind.DOCUMENT) {
            int thumbnail = getThumbForExtension(getFileExtension(path));
            holder.thumbnail.setImageResource(thumbnail);
            String fileName = getFileName(path);
            holder.fileName.setText(fileName);
            holder.fileName.setVisibility(View.VISIBLE);
        } else {
            // Non-document items show their stored bitmap and hide the name, which also resets a
            // recycled row that last showed a document.
            Bitmap bmp = item.thumbnail;
            holder.thumbnail.setImageBitmap(bmp);
            holder.fileName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(DocViewHolder holder, int position) {
        bindDocument(holder, position);
    }

    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout as LinksAdapter; both look up imageViewMedia and textViewFileName.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_media_item_docs_links_child, parent, false);
        return new DocViewHolder(view);
    }

}
