/*
 * Base adapter that passes counts, items, ids, view types, views and enabled state through to a
 * wrapped ListAdapter, so subclasses such as LoadMoreAdapter override only the calls they change.
 * A data set observer on the wrapped adapter repeats its change and invalidation events from the
 * wrapper, so a ListView bound to the wrapper redraws when the inner data changes, as when
 * InteractionAdapter.addInteraction calls notifyDataSetChanged.
 */
package com.quadatro.viva.fragments.Balbale;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class ListAdapterWrapper extends BaseAdapter {
    public ListAdapter adapter;

    public ListAdapterWrapper(ListAdapter adapter) {
        this.adapter = adapter;
        // The ListView observes only the wrapper; without this relay it would not see changes made
        // to the wrapped adapter.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }
}
