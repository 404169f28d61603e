package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.ContextMenuListener;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conversation list over a ConversationsContentProvider cursor (_id, account_id, message_id,
 * conversation_type, conversation_subject). Each row shows the account's name, the last message
 * with its time, the blocked mark of a blocked contact and a transient "typing" line.
 */
public class ChatListAdapter2 extends RecyclerView.Adapter<ChatListAdapter2.RowHolder> {

    public interface DataLoadedListener {
        void onLoaded();
    }

    /** What one row shows, read off the UI thread. */
    public static class RowData {
        public String name;
        public String lastMessage;
        public long time;
        public ContactInfo2 contact;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final TextView name;
        public final TextView message;
        public final TextView time;
        public final View status;

        public RowHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.iv_contact);
            name = view.findViewById(R.id.tv_name);
            message = view.findViewById(R.id.tv_message);
            time = view.findViewById(R.id.tv_time);
            status = view.findViewById(R.id.iv_status);
        }
    }

    private static final long TYPING_MILLIS = 5000L;

    public final Context context;
    public Cursor cursor;
    public final Map<Integer, RowData> rows = new HashMap<>();
    public final Set<Long> typingAccounts = new HashSet<>();
    private final Map<Long, Runnable> typingRemovals = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RowClickListener clickListener;
    public ContextMenuListener longClickListener;
    public int selectedPosition = -1;

    public ChatListAdapter2(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public void setClickListener(RowClickListener listener) {
        clickListener = listener;
    }

    public void setLongClickListener(ContextMenuListener listener) {
        longClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The cursor moved to the row, or null when there is none. */
    public Cursor getCursorAt(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) return null;
        return cursor;
    }

    public void changeCursor(Cursor newCursor) {
        if (cursor == newCursor) return;
        Cursor old = cursor;
        cursor = newCursor;
        rows.clear();
        notifyDataSetChanged();
        if (old != null && !old.isClosed()) old.close();
    }

    /**
     * Swaps the cursor in at once (the loader closes the one it handed before as it hands this one),
     * then reads every row's name and last message on a worker thread, from the rows' keys.
     */
    public void changeCursorAsync(final Cursor newCursor, final DataLoadedListener listener) {
        final List<Object[]> keys = new ArrayList<>();
        for (int i = 0; newCursor != null && newCursor.moveToPosition(i); i++) {
            keys.add(new Object[]{newCursor.getLong(1), newCursor.getLong(2), newCursor.getString(4)});
        }
        changeCursor(newCursor);
        new Thread(() -> {
            final Map<Integer, RowData> loaded = new HashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                loaded.put(i, readRow((Long) keys.get(i)[0], (Long) keys.get(i)[1], (String) keys.get(i)[2]));
            }
            handler.post(() -> {
                // a later cursor has its own rows read
                if (cursor != newCursor) return;
                rows.putAll(loaded);
                notifyDataSetChanged();
                if (listener != null) listener.onLoaded();
            });
        }).start();
    }

    public RowData readRow(long accountId, long messageId, String subject) {
        RowData row = new RowData();
        row.contact = ContactSyncUtils.loadContact(context, accountId);
        // an account not stored here (a group invited to) is named by the conversation's subject
        row.name = row.contact != null && (row.contact.isVisible() || subject == null || subject.isEmpty()) ? row.contact.getDisplayName(false) : subject;
        if (row.name == null || row.name.isEmpty()) row.name = subject;
        Cursor message = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[]{"message", "device_time_stamp"}, "_id = ?",
                new String[]{String.valueOf(messageId)}, null);
        if (message != null) {
            try {
                if (message.moveToFirst()) {
                    row.lastMessage = message.getString(0);
                    row.time = message.getLong(1);
                }
            } finally {
                message.close();
            }
        }
        return row;
    }

    /** Shows "typing" on the account's row for a few seconds. */
    public void showTyping(final long accountId) {
        typingAccounts.add(accountId);
        notifyDataSetChanged();
        Runnable previous = typingRemovals.remove(accountId);
        if (previous != null) handler.removeCallbacks(previous);
        Runnable removal = () -> {
            typingRemovals.remove(accountId);
            typingAccounts.remove(accountId);
            notifyDataSetChanged();
        };
        typingRemovals.put(accountId, removal);
        handler.postDelayed(removal, TYPING_MILLIS);
    }

    /** Sets the account's block state (1 blocked, 0 not) on its rows, on the main thread (a block request calls it from its worker). */
    public void updateStatus(long accountId, int blockState) {
        handler.post(() -> {
            for (RowData row : rows.values()) {
                if (row.contact != null && row.contact.getId() == accountId) row.contact.setViewVisibility(blockState);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.chat_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        Cursor row = getCursorAt(position);
        if (row == null) return;
        long accountId = row.getLong(1);
        RowData data = rows.get(position);
        if (data == null) {
            data = readRow(accountId, row.getLong(2), row.getString(4));
            rows.put(position, data);
        }
        holder.name.setText(data.name);
        if (typingAccounts.contains(accountId)) {
            holder.message.setText(R.string.messenger_typing);
        } else {
            holder.message.setText(data.lastMessage);
        }
        holder.time.setText(data.time > 0L ? DateUtils.getRelativeTimeSpanString(data.time) : "");
        holder.status.setVisibility(data.contact != null && data.contact.getViewVisibility() == 1 ? View.VISIBLE : View.GONE);
        if (data.contact != null && data.contact.getPhoto() != null) {
            holder.photo.setImageBitmap(data.contact.getPhoto());
        } else {
            holder.photo.setImageResource(R.drawable.contact);
        }
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onRowClick(v, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            selectedPosition = holder.getAdapterPosition();
            return false;
        });
        holder.itemView.setOnCreateContextMenuListener((ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) -> {
            if (longClickListener != null) longClickListener.onCreateContextMenu(menu, v, info);
        });
    }
}
