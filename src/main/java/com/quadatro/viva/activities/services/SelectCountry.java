/*
 * Lets the user pick one entry from a list handed over in the starting Intent (a partner country,
 * casa, town or address country) and returns it as the activity result. onCreate reads the mode
 * flags and Parcelable lists from the Intent extras. If all four lists are missing, it finishes
 * with RESULT_CANCELED; otherwise it installs one of four filterable ArrayAdapter subclasses on
 * the list view. The SearchView built in onCreateOptionsMenu sends each query change to the filter
 * of the adapter that fits the current mode, and that filter's results replace the adapter's
 * visible rows on the UI thread. onItemClick collapses the search, packs the tapped item into a
 * result Intent keyed by mode, and finishes.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;

import app.base.ListBaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.PartnerCasa;
import com.quadatro.viva.model.PartnerCountry;
import com.quadatro.viva.model.PartnerTown;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

/**
 * Acts as its own OnItemClickListener. The adapter and list fields are filled in onCreate and the
 * show methods, while searchView and searchMenuItem are only assigned once onCreateOptionsMenu has
 * run.
 */
public class SelectCountry extends ListBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Comes from the countryID extra, with -1 when the extra is absent. In partner mode it is
     * overwritten with the tapped country's Id just before the result is sent.
     */
    public long                           countryId = -1;
    /**
     * These four untyped lists come from the Countries, Casas, Towns and AddressCountry extras.
     * Any of them may be null, and each one that is used becomes the backing list of its adapter.
     */
    public ArrayList                      countries;
    public ArrayList                      casas;
    public ArrayList                      towns;
    public ArrayList                      addressCountries;
    /**
     * showCountryList and showCasaList each null the other adapter field, and onQueryTextChange
     * uses countryAdapter being null as one of its signs to filter casas instead of countries.
     */
    public PartnerCountryAdapter          countryAdapter;
    public PartnerCasaAdapter             casaAdapter;
    public PartnerTownAdapter             townAdapter;
    public AddressCountryAdapter          addressCountryAdapter;
    public Context                        context;
    /**
     * Holds the Country extra in partner mode and is replaced by the tapped row when a selection
     * is made.
     */
    public AddressCountry                 addressCountry;
    /**
     * Assigned in onCreateOptionsMenu and used by onItemClick and the change-country button to
     * collapse the search action view.
     */
    public MenuItem                       searchMenuItem;
    public SearchView searchView;
    public ProgressBar progressBar;
    /**
     * onCreate, onQueryTextChange and onItemClick test these flags in the order isPartner,
     * isAddressCasa, isAddressTown, isAddressCountry. The first true flag wins, and all false
     * means the plain country list.
     */
    public boolean isPartner;
    public boolean isAddressCasa, isAddressTown, isAddressCountry;

    //--------------------- FILTER PARTNER COUNTRIES -------------------------------------------------------

    public static class PartnerCountryAdapter extends ArrayAdapter<AddressCountry>
    {
        /**
         * Created in the constructor; getFilter rebuilds it only if the field has been set to
         * null.
         */
        public Filter filter;
        /**
         * getItem reads visibleItems, which starts as the caller's list. allItems is a snapshot
         * taken at construction that every search filters from, so shrinking the shown list never
         * loses entries for later searches.
         */
        public ArrayList visibleItems;
        public ArrayList allItems;

        /**
         * items must not be null, because clone is called on it, and its elements are cast to
         * AddressCountry when read.
         */
        public PartnerCountryAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.visibleItems = items;
            this.allItems = (ArrayList)items.clone();  // a copy of the list of all the items from the given list
            this.filter = new PartnerCountryFilter();
        }

        /**
         * Declares that getItemId identifies the same country across data changes, so the ListView
         * can keep checked and focused rows tied to ids.
         */
        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public long getItemId(int position)
        {
            // The id comes from the visible list, so it follows the filtered rows. A position past
            // the end of visibleItems yields -1 rather than an exception.
            if (getItem(position) != null)
            {
                long id = getItem(position).Id;
                return id;
            }
            return -1;
        }

        @Override
        public AddressCountry getItem(int position)
        {
            // Reads visibleItems rather than the base class's own list. The two hold the same
            // elements because publishResults rebuilds the base list from visibleItems.
            if (position < visibleItems.size())
                return (AddressCountry)visibleItems.get(position);
            else
                return null;
        }


        /*
         * Returns the filter, creating it when missing
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new PartnerCountryFilter();
            return filter;
        }


        /*
         * Filter Class
         */
        public class PartnerCountryFilter extends Filter
        {
            /**
             * Matching is a case-insensitive substring test. The query and each Name are
             * lower-cased with Locale.US, so the query "GER" becomes "ger" and matches both
             * "Germany" and "Algeria".
             */
            @Override
            public FilterResults performFiltering(CharSequence inputText)
            {
                // NOTE: this function is *always* called from a background thread, and
                // not the UI thread.
                inputText = inputText.toString().toLowerCase(Locale.US);
                FilterResults result = new FilterResults();
                // An empty query skips the matching and returns allItems itself, which brings back
                // the complete list.
                if(inputText != null && inputText.toString().length() > 0)   {
                    // we perform the filter only if there is some input
                    ArrayList filtItems   = new ArrayList<>();
                    ArrayList tempAllItems;

                    // allItems is copied under the filter's own lock, so the loop below scans a
                    // fixed snapshot while it runs on the filter's worker thread.
                    synchronized (this)  {
                        tempAllItems = new ArrayList();
                        tempAllItems.addAll(allItems);  // we copy the list with all the items to filter from
                    }
                    // search the items and add the matches to the filtered list
                    int count = tempAllItems.size();
                    for (int i = 0; i < count; i++)  {
                        AddressCountry model;
                        model = (AddressCountry)tempAllItems.get(i);
                        // Every item needs a non-null Name here, or toLowerCase throws on the
                        // worker thread.
                        if(model.Name.toLowerCase(Locale.US).contains(inputText))
                            filtItems.add(model);
                    }

                    // count is the number of matches; publishResults treats a count of zero as a
                    // separate case.
                    result.values = filtItems;
                    result.count  = filtItems.size();
                }  else  {
                    // return the original list
                    synchronized (this)  {
                        result.values = allItems;
                        result.count = allItems.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence chars, FilterResults results)  {
                // A count of zero, whether from no matches or an empty allItems, installs a new
                // empty list, so the ListView ends up with no rows.
                if (results.count != 0)  {
                    visibleItems = (ArrayList)results.values;
                    notifyDataSetChanged();
                } else
                    visibleItems = new ArrayList();

                // set the new list of visibleItems
                clear();
                // clear and add rebuild the ArrayAdapter's internal list from visibleItems, so
                // getCount, which the base class takes from that list, agrees with what getItem
                // returns.
                int count = visibleItems.size();
                for(int i = 0; i < count; i++)  {
                    add((AddressCountry) visibleItems.get(i));
                }
                // refresh the virtual list view to display filter list
                notifyDataSetInvalidated();
            }
        }


        /**
         * When the ListView recycles a row, convertView and the holder cached in its tag are
         * reused. Only new rows inflate simple_list_item_1 and look up text1.
         */
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            View v = convertView;
            final PartnerCountryViewHolder holder;
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the ListView attaches the returned row itself.
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
                holder = new PartnerCountryViewHolder();
                holder.textView = (TextView)v.findViewById(android.R.id.text1);
                v.setTag(holder);
            }
            else
                holder = (PartnerCountryViewHolder)v.getTag();


            AddressCountry m = getItem(position);
            // A null item, meaning the position is beyond visibleItems, leaves whatever text the
            // recycled row already showed.
            if (m != null)
                holder.textView.setText(m.Name);

            return v;
        }

        /**
         * Stored in the row's tag so reused rows skip findViewById.
         */
        public class PartnerCountryViewHolder
        {
            public TextView textView;
        }
    }


    // ---------------------------------- FILTER PARTNER CASA ----------------------------------------------------------

    public static class PartnerCasaAdapter extends ArrayAdapter<PartnerCasa>
    {
        /**
         * Same structure as the country adapter: visibleItems drives getItem, and allItems is the
         * construction-time snapshot that searches scan.
         */
        public Filter        filter;
        public ArrayList     visibleItems;
        public ArrayList     allItems;

        /**
         * items must not be null because it is cloned, and its elements must be PartnerCasa
         * objects since getItem casts them.
         */
        public PartnerCasaAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, items);
            this.visibleItems = items;
            this.allItems = (ArrayList)items.clone();  // a copy of the list of all the items from the given list
            this.filter = new SelectCountry.PartnerCasaAdapter.PartnerCasaFilter();
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public long getItemId(int position)
        {
            if (getItem(position) != null)
            {
                // CASA_ID is the stable id, so a casa keeps its id while the filtered positions
                // move around it.
                long id = getItem(position).CASA_ID;
                return id;
            }
            return -1;
        }

        @Override
        public PartnerCasa getItem(int position)
        {
            if (position < visibleItems.size())
                return (PartnerCasa)visibleItems.get(position);
            else
                return null;
        }


        //--------------------- PERFORM FILTERING ------------------------------------------

        public Filter getFilter()   {
            if (filter == null)
                filter = new SelectCountry.PartnerCasaAdapter.PartnerCasaFilter();
            return filter;
        }


        /* Filter Class */
        public class PartnerCasaFilter extends Filter
        {
            @Override
            public FilterResults performFiltering(CharSequence inputText)
            {
                // NOTE: this function is *always* called from a background thread, and
                // not the UI thread.
                inputText = inputText.toString().toLowerCase(Locale.US);
                FilterResults result = new FilterResults();
                // An empty query returns allItems unchanged, which restores every casa.
                if(inputText != null && inputText.toString().length() > 0)   {
                    // we perform the filter only if there is some input
                    ArrayList filtItems   = new ArrayList<>();
                    ArrayList tempAllItems;

                    // Snapshot of allItems taken under the filter's lock; the matching loop then
                    // runs on the worker thread without touching the shared list.
                    synchronized (this)  {
                        tempAllItems = new ArrayList();
                        tempAllItems.addAll(allItems);  // we copy the list with all the items to filter from
                    }
                    // search the items and add the matches to the filtered list
                    int count = tempAllItems.size();
                    for (int i = 0; i < count; i++)  {
                        PartnerCasa model;
                        model = (PartnerCasa)tempAllItems.get(i);
                        // A query of "CA" becomes "ca" and matches a CASA_NAME such as "Casa Azul"
                        // or "Boca", because both sides are lower-cased with Locale.US. A null
                        // CASA_NAME would throw here.
                        if(model.CASA_NAME.toLowerCase(Locale.US).contains(inputText))
                            filtItems.add(model);
                    }

                    result.values = filtItems;
                    result.count  = filtItems.size();
                }  else  {
                    // return the original list
                    synchronized (this)  {
                        result.values = allItems;
                        result.count = allItems.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence chars, FilterResults results)  {
                // No matches gives an empty visible list, so nothing is listed until the query
                // changes.
                if (results.count != 0)  {
                    visibleItems = (ArrayList)results.values;
                    notifyDataSetChanged();
                } else
                    visibleItems = new ArrayList();

                // set the new list of visibleItems
                clear();
                // Copies the published rows into the ArrayAdapter's own list so its count matches
                // visibleItems.
                int count = visibleItems.size();
                for(int i = 0; i < count; i++)  {
                    add((PartnerCasa)visibleItems.get(i));
                }
                // refresh the virtual list view to display filter list
                notifyDataSetInvalidated();
            }
        }


        // get the view with text
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            // Recycled rows keep their PartnerCasaViewHolder in the tag; fresh rows inflate
            // simple_list_item_1.
            View v = convertView;
            final PartnerCasaViewHolder holder;
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
                holder = new PartnerCasaViewHolder();
                holder.textView = (TextView)v.findViewById(android.R.id.text1);
                v.setTag(holder);
            }
            else
                holder = (PartnerCasaViewHolder)v.getTag();

             PartnerCasa m = getItem(position);
            // A position beyond visibleItems returns null and leaves the row's previous text in
            // place.
            if (m != null)
                holder.textView.setText(m.CASA_NAME);

             return v;
        }


        /**
         * Caches the text1 view of one row.
         */
        public class PartnerCasaViewHolder
        {
            public TextView textView;
        }

    }


    //---------------------------- FILTER PARTNER TOWNS --------------------------------------------

    public static class PartnerTownAdapter extends ArrayAdapter<PartnerTown>
    {
        /**
         * visibleItems backs getItem, while allItems is the unfiltered snapshot that every town
         * search starts from.
         */
        public Filter filter;
        public ArrayList visibleItems;
        public ArrayList allItems;

        /**
         * items must be non-null, since it is cloned, and must hold PartnerTown elements.
         */
        public PartnerTownAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.visibleItems = items;
            this.allItems = (ArrayList)items.clone();  // a copy of the list of all the items from the given list
            this.filter = new PartnerTownAdapter.PartnerTownFilter();
        }



        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public long getItemId(int position)
        {
            if (getItem(position) != null)
            {
                // TOWN_ID is used as the stable row id; -1 is returned for positions past the
                // visible list.
                long id = getItem(position).TOWN_ID;
                return id;
            }
            return -1;
        }

        @Override
        public PartnerTown getItem(int position)
        {
            if (position < visibleItems.size())
                return (PartnerTown)visibleItems.get(position);
            else
                return null;
        }


        //-------------------------------- PERFORM FILTERING ---------------------------------------

        public Filter getFilter() {
            if (filter == null)
                filter = new PartnerTownAdapter.PartnerTownFilter();
            return filter;
        }


        /*
         * Filter Class
         */
        public class PartnerTownFilter extends Filter
        {
            @Override
            public FilterResults performFiltering(CharSequence inputText)
            {
                // NOTE: this function is *always* called from a background thread, and
                // not the UI thread.
                inputText = inputText.toString().toLowerCase(Locale.US);
                FilterResults result = new FilterResults();
                // An empty query returns allItems so the full town list comes back.
                if(inputText != null && inputText.toString().length() > 0)   {
                    // we perform the filter only if there is some input
                    ArrayList filtItems   = new ArrayList<>();
                    ArrayList tempAllItems;

                    // Copies allItems under the filter's lock before scanning it on the worker
                    // thread.
                    synchronized (this)  {
                        tempAllItems = new ArrayList();
                        tempAllItems.addAll(allItems);  // we copy the list with all the items to filter from
                    }
                    // search the items and add the matches to the filtered list
                    int count = tempAllItems.size();
                    for (int i = 0; i < count; i++)  {
                        PartnerTown model;
                        model = (PartnerTown)tempAllItems.get(i);
                        // Case-insensitive substring match on TOWN_NAME, so a query like "POR"
                        // matches "Porto" and "Oporto" alike.
                        if(model.TOWN_NAME.toLowerCase(Locale.US).contains(inputText))
                            filtItems.add(model);
                    }

                    result.values = filtItems;
                    result.count  = filtItems.size();
                }
                else
                {
                    // return the original list
                    synchronized (this)  {
                        result.values = allItems;
                        result.count = allItems.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence chars, FilterResults results)  {
                // Zero matches swaps in an empty list, emptying the ListView.
                if (results.count != 0)  {
                    visibleItems = (ArrayList)results.values;
                    notifyDataSetChanged();
                } else
                    visibleItems = new ArrayList();

                // set the new list of visibleItems
                clear();
                // Rebuilds the base adapter's list from visibleItems so getCount and getItem
                // agree.
                int count = visibleItems.size();
                for(int i = 0; i < count; i++)  {
                    add((PartnerTown)visibleItems.get(i));
                }
                // refresh the virtual list view to display filter list
                notifyDataSetInvalidated();
            }
        }


        // get the view with text
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            View v = convertView;
            final PartnerTownViewHolder holder;
            // New rows inflate simple_list_item_1 and cache text1 in a PartnerTownViewHolder;
            // recycled rows reuse it.
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
                holder = new PartnerTownViewHolder();
                holder.textView = (TextView)v.findViewById(android.R.id.text1);
                v.setTag(holder);
            }
            else
                holder = (PartnerTownViewHolder)v.getTag();

            PartnerTown m = getItem(position);
            // Leaves recycled text untouched when the position has no item.
            if (m != null)
                holder.textView.setText(m.TOWN_NAME);

            return v;
        }


        public class PartnerTownViewHolder
        {
            public TextView textView;
        }
    }


    //--------------------- FILTER ADDRESS COUNTRY --------------------------------------------------------------

    public static class AddressCountryAdapter extends ArrayAdapter<AddressCountry>
    {
        /**
         * Drives the isAddressCountry mode. visibleItems backs getItem, and allItems holds the
         * snapshot every search filters.
         */
        public Filter filter;
        public ArrayList visibleItems;
        public ArrayList allItems;

        /**
         * items must not be null because it is cloned; its elements are read as AddressCountry.
         */
        public AddressCountryAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.visibleItems = items;
            this.allItems = (ArrayList)items.clone();  // a copy of the list of all the items from the given list
            this.filter = new AddressCountryAdapter.AddressCountryFilter();
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public long getItemId(int position)
        {
            if (getItem(position) != null)
            {
                // Uses the country's Id as the stable row id, or -1 when the position lies past
                // the visible rows.
                long id = getItem(position).Id;
                return id;
            }
            return -1;
        }

        @Override
        public AddressCountry getItem(int position)
        {
            if (position < visibleItems.size())
                return (AddressCountry)visibleItems.get(position);
            else
                return null;
        }


        /* Returns the filter, creating it when missing */
        public Filter getFilter()   {
            if (filter == null)
                filter = new AddressCountryAdapter.AddressCountryFilter();
            return filter;
        }


        /* Filter Class */
        public class AddressCountryFilter extends Filter
        {
            @Override
            public FilterResults performFiltering(CharSequence inputText)
            {
                // NOTE: this function is *always* called from a background thread, and
                // not the UI thread.
                inputText = inputText.toString().toLowerCase(Locale.US);
                FilterResults result = new FilterResults();
                // With an empty query, the whole allItems list is published.
                if(inputText != null && inputText.toString().length() > 0)   {
                    // we perform the filter only if there is some input
                    ArrayList filtItems   = new ArrayList<>();
                    ArrayList tempAllItems;

                    // The snapshot is copied under the filter's lock so the scan below works on a
                    // fixed list.
                    synchronized (this)  {
                        tempAllItems = new ArrayList();
                        tempAllItems.addAll(allItems);  // we copy the list with all the items to filter from
                    }
                    // search the items and add the matches to the filtered list
                    int count = tempAllItems.size();
                    for (int i = 0; i < count; i++)  {
                        AddressCountry model;
                        model = (AddressCountry)tempAllItems.get(i);
                        // Name is compared lower-cased with Locale.US, so "SPA" matches "Spain".
                        // Each item needs a non-null Name.
                        if(model.Name.toLowerCase(Locale.US).contains(inputText))
                            filtItems.add(model);
                    }

                    result.values = filtItems;
                    result.count  = filtItems.size();
                }  else  {
                    // return the original list
                    synchronized (this)  {
                        result.values = allItems;
                        result.count = allItems.size();
                    }
                }
                return result;
            }


            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence chars, FilterResults results)  {
                // A count of zero sets an empty visible list instead of keeping the last matches.
                if (results.count != 0)  {
                    visibleItems = (ArrayList)results.values;
                    notifyDataSetChanged();
                } else
                    visibleItems = new ArrayList();

                // set the new list of visibleItems
                clear();
                // clear and add copy visibleItems into the ArrayAdapter's own list so its count
                // follows the filter.
                int count = visibleItems.size();
                for(int i = 0; i < count; i++)  {
                    add((AddressCountry) visibleItems.get(i));
                }
                // refresh the virtual list view to display filter list
                notifyDataSetInvalidated();
            }
        }


        // get the view with text
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            View v = convertView;
            final AddressCountryViewHolder holder;
            // Recycled rows reuse the AddressCountryViewHolder from their tag; new rows inflate
            // simple_list_item_1.
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
                holder = new AddressCountryViewHolder();
                holder.textView = (TextView)v.findViewById(android.R.id.text1);
                v.setTag(holder);
            }
            else
                holder = (AddressCountryViewHolder)v.getTag();


            AddressCountry m = getItem(position);
            // A missing item leaves the row's old text as it was.
            if (m != null)
                holder.textView.setText(m.Name);

            return v;
        }

        public class AddressCountryViewHolder
        {
            public TextView textView;
        }
    }




    /**
     * Reads every extra first so the cancel check can see all four lists, then picks a mode and
     * installs the matching adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // regular_list must provide the list view used by ListBaseActivity and the progress_bar
        // looked up below.
        setContentView(R.layout.regular_list);
        context = this;
        // Up navigation set here is handled in onOptionsItemSelected, which routes the home item
        // to onBackPressed.
        if (getSupportActionBar() != null)   {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.select_country);
        }
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        countryId = getIntent().getLongExtra("countryID", -1);
        isAddressCasa = getIntent().getBooleanExtra("isAddressCasa", false);
        isAddressTown = getIntent().getBooleanExtra("isAddressTown", false);
        isAddressCountry = getIntent().getBooleanExtra("isAddressCountry", false);
        // Each list is optional; the caller sends the ones the chosen mode reads.
        countries = getIntent().getParcelableArrayListExtra("Countries");
        casas = getIntent().getParcelableArrayListExtra("Casas");
        towns = getIntent().getParcelableArrayListExtra("Towns");
        addressCountries = getIntent().getParcelableArrayListExtra("AddressCountry");
        isPartner  = getIntent().getBooleanExtra("isPartner", false);

        // With all four lists missing there is nothing to pick, so the caller gets RESULT_CANCELED
        // with no data. The return stops onCreate from installing an adapter after finish.
        if (countries == null  && casas == null && towns == null && addressCountries == null)   {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // isPartner is checked first, so it wins even if an address flag is also set. In this mode
        // the Country extra is kept in addressCountry and the country list is shown.
        if (isPartner)      {
            addressCountry = getIntent().getParcelableExtra("Country");
            showCountryList();
        }  else if (isAddressCasa)      {
            getSupportActionBar().setTitle(R.string.select_city);
            showCasaList();
        }   else if (isAddressTown)        {
            getSupportActionBar().setTitle(R.string.select_town);
            showTownList();
        } else if (isAddressCountry)    {
            // The caller chooses the action bar title for this mode through the Title extra.
            String title = getIntent().getStringExtra("Title");

            getSupportActionBar().setTitle(title);
            addressCountryAdapter = new AddressCountryAdapter(this, android.R.layout.simple_list_item_1, addressCountries);
            setListAdapter(addressCountryAdapter);
        }  else    {
            // With no flag set, the plain country list is shown, and onItemClick reads its rows as
            // PartnerCountry.
            showCountryList();
        }
        // The activity handles taps itself in every mode, through onItemClick.
        ListView lv = getListView();
        lv.setOnItemClickListener(this);
    }





    /**
     * Replaces the list adapter with a new casa adapter over casas and nulls countryAdapter, which
     * is one of the signs onQueryTextChange uses to route queries to casas.
     */
    public final void showCasaList()    {
        casaAdapter = new PartnerCasaAdapter(this, android.R.layout.simple_list_item_1, casas);
        // for a partner, a button is added to go back to the country list
        if (isPartner)
            addChangeCountryButton();
        setListAdapter(casaAdapter);
        countryAdapter = null;
    }


    /**
     * Builds a new adapter over countries on each call, so any earlier filter state on the
     * previous adapter is dropped, and nulls casaAdapter.
     */
    public final void showCountryList() {
        countryAdapter = new PartnerCountryAdapter(this, android.R.layout.simple_list_item_1, countries);
        setListAdapter(countryAdapter);
        casaAdapter = null;
    }


    /**
     * p holds 10dp in pixels, and the button gets horizontal margins of p and vertical margins of
     * p/2 by integer division. For example, p = 27 gives 27-pixel sides and 13-pixel top and
     * bottom.
     */
    public final void addChangeCountryButton()
    {
        final int p = AppUtils.dpToPx(this, 10.0F);
        ViewGroup vFooter = new FrameLayout(this);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.setMargins(p, p/2, p, p/2);
        AppCompatButton btn = new AppCompatButton(this);
        btn.setText(R.string.msg_change_country);
        btn.setTextColor(getResources().getColor(R.color.white_selector));
        vFooter.addView(btn, flp);

        // The container goes into the button's tag so the click handler can remove exactly this
        // header.
        btn.setTag(vFooter);
        btn.setOnClickListener(new View.OnClickListener()       {
            @Override
            public void onClick(View v) {
                // Removes the header first, then collapses the search, then rebuilds the country
                // list, so neither the button nor the old query stays over the new list.
                ViewGroup vg = (FrameLayout)v.getTag();
                listViewOf(SelectCountry.this).removeHeaderView(vg);
                // These calls rely on searchView and searchMenuItem having been set by
                // onCreateOptionsMenu.
                searchView.setIconified(true);
                searchView.clearFocus();
                searchMenuItem.collapseActionView();
                searchView.onActionViewCollapsed();

                resetToCountryList(SelectCountry.this);
            }
        });

        // Added as a header view, so it sits above the first data row and counts as position 0 in
        // the ListView.
        ListView lv = getListView();
        lv.addHeaderView(vFooter);
    }


    /**
     * Installs a new town adapter over towns.
     */
    public final void showTownList()   {
        townAdapter = new PartnerTownAdapter(this, android.R.layout.simple_list_item_1, towns);
        setListAdapter(townAdapter);
    }



    //---------------------- SEARCH VIEW ------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates searchmenu and wires the SearchView from its action_search item to the
        // adapters' filters.
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchmenu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // The action view of action_search is cast to the AppCompat SearchView.
        searchView = (SearchView)MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()       {
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Routes each query by the same flag order as onCreate. In the country/casa modes,
                // the list view's adapter is asked for its item at position 1. When a header row
                // is present, that adapter wraps the real one, so position 1 is the first data
                // row. The country filter is used when countryAdapter exists and that row is null
                // or not a PartnerCasa; otherwise casaAdapter gets the query.
                if (isAddressCasa)
                    casaAdapter.getFilter().filter(query);
                else if (isAddressTown)
                    townAdapter.getFilter().filter(query);
                else if (isAddressCountry)
                    addressCountryAdapter.getFilter().filter(query);
                // the shown list is the country list unless it holds casas
                else if (countryAdapter != null && (listViewOfCountry(SelectCountry.this).getAdapter().getItem(1) == null || !(listViewOfCasa(SelectCountry.this).getAdapter().getItem(1) instanceof PartnerCasa)))
                    countryAdapter.getFilter().filter(query);
                else
                    casaAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling of the text change in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because filtering already happened as the text changed.
                return false;
            }
        });
        // Returning true shows the inflated menu.
        return true;
    }


    /**
     * Every branch builds a new result Intent, sets RESULT_OK and finishes, so each launch returns
     * a single selection. parent.getItemAtPosition goes through the ListView, which accounts for
     * header rows.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Collapses and clears the search before the result is sent.
        searchView.setIconified(true);
        searchView.clearFocus();
        searchMenuItem.collapseActionView();
        searchView.onActionViewCollapsed();

        // Partner mode stores the tapped country in addressCountry and countryId and returns its
        // Id under _id and the whole object under Country.
        if (isPartner)          {
            addressCountry = (AddressCountry) parent.getItemAtPosition(position);
            countryId = addressCountry.Id;
            Intent retVal = new Intent();
            retVal.putExtra("_id", countryId);
            retVal.putExtra("Country", addressCountry);
            setResult(RESULT_OK, retVal);
            finish();
        }   else if (isAddressCasa)      {
            // Casa mode returns only the tapped PartnerCasa under the Casa key.
            Intent retVal = new Intent();
            PartnerCasa sCasa = (PartnerCasa)parent.getItemAtPosition(position);
            retVal.putExtra("Casa", sCasa);
            setResult(RESULT_OK, retVal);
            finish();
        }   else if (isAddressTown)        {
            // Town mode returns the tapped PartnerTown under Town.
            Intent retVal = new Intent();
            PartnerTown sTown = (PartnerTown)parent.getItemAtPosition(position);
            retVal.putExtra("Town", sTown);
            setResult(RESULT_OK, retVal);
            finish();
        }   else if (isAddressCountry)        {
            // Address-country mode returns the tapped AddressCountry under the same AddressCountry
            // key its list arrived with.
            Intent retVal = new Intent();
            AddressCountry sAddressCountry = (AddressCountry)parent.getItemAtPosition(position);
            retVal.putExtra("AddressCountry", sAddressCountry);
            setResult(RESULT_OK, retVal);
            finish();
        }   else         {
            // Default mode reads the row as a PartnerCountry and returns the object plus its id,
            // code and name as separate extras, so callers can read the fields without
            // unparcelling.
            Intent retVal = new Intent();
            PartnerCountry sCountry = (PartnerCountry) parent.getItemAtPosition(position);
            retVal.putExtra("Country", sCountry);
            retVal.putExtra("_id", sCountry.COUNTRY_ID);
            retVal.putExtra("country_code", sCountry.COUNTRY_CODE);
            retVal.putExtra("country_name", sCountry.COUNTRY_NAME);
            setResult(RESULT_OK, retVal);
            finish();
        }
    }


    /**
     * Static helpers that the anonymous listeners call with the outer instance. listViewOf,
     * listViewOfCountry and listViewOfCasa all return the same getListView() result.
     */
    public static ListView listViewOf(SelectCountry selectCountry) {
        return selectCountry.getListView();
    }


    /**
     * Shows the country list again, which also nulls casaAdapter.
     */
    public static void resetToCountryList(SelectCountry selectCountry) {
        selectCountry.showCountryList();
    }


    public static ListView listViewOfCountry(SelectCountry selectCountry) {
        return selectCountry.getListView();
    }


    public static ListView listViewOfCasa(SelectCountry selectCountry) {
        return selectCountry.getListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)   {
        // The Up arrow takes the same onBackPressed path as the Back key; any other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default: // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }


}
