package app.media;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.objects.BaseItem;

import java.util.ArrayList;

/**
 * One page of the emoji keyboard: a grid of the emoji of one category ("Recents" shows the
 * recently used ones). A tap hands the emoji characters to the listener and records them as
 * recent; a long press hands the grid's list and position to the listener, which can show the
 * variants.
 */
public class EditTextHelper extends GridView {

    public interface MediaClickListener {
        void onEmojiInserted(String emoji);

        void onEmojiLongPressed(View view, ArrayList itemGroup, int position);
    }

    public final ArrayList items;
    public MediaClickListener listener;

    public EditTextHelper(Context context, AttributeSet attrs, String type) {
        super(context, attrs);
        this.items = "Recents".equals(type) ? EmojiUtils.getRecentEmojis()
                : EmojiUtils.getCategoryByName(type).getUsableItems();
        setNumColumns(AUTO_FIT);
        setColumnWidth(AppUtils.dpToPxDensity(44));
        setAdapter(new EmojiAdapter());
        setOnItemClickListener((parent, view, position, id) -> {
            BaseItem item = (BaseItem) this.items.get(position);
            ((QuadatroApplication) getContext().getApplicationContext()).addRecentEmoji(item.getDescription());
            if (this.listener != null) {
                this.listener.onEmojiInserted(item.getDescription());
            }
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (this.listener != null) {
                this.listener.onEmojiLongPressed(view, this.items, position);
            }
            return true;
        });
    }

    /**
     * A host that does not implement MediaClickListener leaves the picks unhandled.
     */
    public void setEmoticonPickerListener(Object host) {
        this.listener = host instanceof MediaClickListener ? (MediaClickListener) host : null;
    }

    /**
     * Replaces the selection, or inserts at the cursor when nothing is selected.
     */
    public static void insertText(EditText editText, String text) {
        if (editText == null || text == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        Editable editable = editText.getText();
        editable.replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
    }

    public class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.emoji_item_layout, parent, false);
            ImageView imgEmoji = (ImageView) view.findViewById(R.id.imgEmoji);
            BaseItem item = (BaseItem) items.get(position);
            imgEmoji.setBackgroundDrawable(EmojiUtils.loadScaledDrawable(item.getCount(), new Point(), getContext()));
            return view;
        }
    }
}
