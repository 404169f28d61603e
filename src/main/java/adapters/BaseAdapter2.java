package adapters;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the searchable report lists: items holds every loaded row, filteredItems the rows
 * shown. Subclasses create and bind the rows and filter filteredItems from items.
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public ItemClickListener listener;
    public List items;
    public List filteredItems;

    public BaseAdapter2(Context context, List<?> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.filteredItems = new ArrayList(items);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the shown rows before a reload.
     */
    public void clearItems() {
        filteredItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes list as the loaded rows and shows all of them. The caller refreshes the view.
     */
    public void setItems(List list) {
        items = list;
        filteredItems.clear();
        filteredItems.addAll(list);
    }

    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }
}
