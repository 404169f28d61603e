/*
 * Base RecyclerView adapter that reads its rows from a Cursor; subclasses do the binding and reach
 * each row through getCursorAt, and can use the selection and listener fields kept here.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.activities.services.ContextMenuListener;
import com.quadatro.viva.activities.services.RowClickListener;

/**
 * RecyclerView.Adapter for a Cursor based data source.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter {

    public Context context;
    public Cursor cursor;
    public LayoutInflater inflater;

    public int selectedPosition;
    public ContextMenuListener longClickListener;
    public RowClickListener clickListener;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.withFooterRow();
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {

        // A null cursor gives an empty list rather than an error.
        if(this.cursor != null)
            return this.cursor.getCount();

        return 0;
    }

    /**
     * Wraps the cursor in a MergeCursor with one extra row after the last, so the count grows by
     * one, for example from 10 rows to 11; the extra row holds 1 in the four id columns and an
     * empty subject.
     */
    public void withFooterRow() {
        if (this.cursor == null) return;

        String[] columnNames = new String[]{
                "_id",
                "account_id",
                "message_id",
                "conversation_type",
                "conversation_subject"
        };

        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        matrixCursor.addRow(new Object[]{
                1, 1, 1, 1, ""
        });

        Cursor[] cursors = {this.cursor, matrixCursor};
        this.cursor = new MergeCursor(cursors);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Cursor getCursorAt(int position) {
        if(this.cursor == null) return null;

        // Moves the one shared cursor and returns that same object, so a row has to be read before
        // the next call moves it again.
        this.cursor.moveToPosition(position);
        return this.cursor;
    }

    public void setLongClickListener(ContextMenuListener listener) {
        this.longClickListener = listener;
    }

    public void setClickListener(RowClickListener listener) {
        this.clickListener = listener;
    }

}
