/*
 * Lets the user pick a shipping address, starting from a list passed in under "ShippingAddres". An
 * empty list opens CreateAddressActivity in add mode right away. Add and edit both use request
 * code 3. onActivityResult merges the returned address into the local list and then reloads the
 * list from VivaRepository. After an add, the reload finds the new address by DEST_ADDRESS_ID and
 * returns it as the choice. Every choice ends the activity with RESULT_OK, the chosen address
 * under "ADDRESS" and the whole list under "LISTADDRESS". Deleting asks for confirmation, calls
 * the repository and reloads. environmentKey selects both the repository instance and where the
 * account id comes from.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.CreateAddressActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.model.AddressDeleteFeedback;
import com.quadatro.viva.model.ShippingAddres;

import java.util.ArrayList;

public class ShippingAddressListActivity extends BaseActivity implements View.OnClickListener {

    private AddressListAdapter adapter;
    private Context context;
    private long countryId;
    private Button shipToButton;
    private RelativeLayout addNewAddressLayout;
    private RecyclerView addressList;
    private ArrayList addresses;
    /**
     * onCreate overwrites this from the "EnvironmentKey" extra and falls back to "VIVA" when that
     * extra is empty.
     */
    private String environmentKey = "VIVA";
    /**
     * Shared by deleteAddress and loadAddresses. Each callback dismisses whichever dialog is
     * stored here, and only if it is still showing.
     */
    private ProgressDialog loadingDialog;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dat) {
        super.onActivityResult(requestCode, resultCode, dat);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                String action = dat.getStringExtra("ACTION");
                ShippingAddres addressNumber = dat.getParcelableExtra("Address");

                if (addresses == null) addresses = new ArrayList();
                int existingIndex = -1;
                if (action != null && action.equals("U")) {
                    // The loop does not stop at the first match, so if two entries share an ID the
                    // last one is replaced.
                    for (int i = 0; i < addresses.size(); i++) {
                        if (((ShippingAddres) addresses.get(i)).DEST_ADDRESS_ID == addressNumber.DEST_ADDRESS_ID)
                            existingIndex = i;
                    }
                }
                // An edit whose ID is not in the list is appended, the same as an add.
                if (existingIndex > -1) addresses.set(existingIndex, addressNumber);
                else addresses.add(addressNumber);

                adapter.setItems(addresses);
                long defaultAddressID = -1;

                // Only an add passes the new ID on. The reload then returns that address and
                // closes the screen. Edits pass -1 and stay on the list.
                if (action != null && action.equals("A")) {
                    defaultAddressID = addressNumber.DEST_ADDRESS_ID;
                }
                loadAddresses(true, defaultAddressID);
            }
        } else {
            // A cancelled result with nothing to choose leaves the screen. This covers cancelling
            // the add screen that opens automatically when the list arrives empty.
            if (addresses == null || addresses.size() == 0) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addNewAddress:
                Intent intent = new Intent(context, CreateAddressActivity.class);
                intent.putExtra("countryID", countryId);
                intent.putExtra("EnvironmentKey", environmentKey);
                intent.putExtra("ACTION", "A");
                startActivityForResult(intent, 3);
                break;
            case R.id.shipToAddress:
                // -1 means no row has been marked as selected. The outer class can read this
                // private field of its nested adapter.
                int selectedPosition = adapter.selectedPosition;
                if (selectedPosition > -1) {
                    Intent data = new Intent();
                    data.putExtra("ADDRESS", adapter.getAddress(selectedPosition));
                    data.putExtra("LISTADDRESS", adapter.items);

                    setResult(RESULT_OK, data);
                    finish();
                } else Toast.makeText(context, R.string.no_selected_address, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shippingaddresslist_layout);
        getSupportActionBar().setTitle(R.string.msg_shipping_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        addressList = findViewById(R.id.recyclerView);
        shipToButton = findViewById(R.id.shipToAddress);
        addNewAddressLayout = findViewById(R.id.addNewAddress);

        addresses = getIntent().getParcelableArrayListExtra("ShippingAddres");
        // -1 when the extra is absent. The value is forwarded to the add screen and to every
        // repository call.
        countryId = getIntent().getLongExtra("countryID", -1);

        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        if (TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }

        // One listener handles every click in a row, dispatching on the clicked view's id. Edit
        // opens the edit screen, delete asks for confirmation, and any other view (the row or its
        // radio button) selects that address and finishes immediately.
        adapter = new AddressListAdapter(new OnAddressActionListener() {
            @Override
            public void onItemAction(View v, int pos) {
                final ShippingAddres address = adapter.getAddress(pos);
                if (v.getId() == R.id.rtvedit) {
                    Intent intent = new Intent(context, CreateAddressActivity.class);
                    intent.putExtra("ACTION", "U");
                    intent.putExtra("EnvironmentKey", environmentKey);
                    intent.putExtra("ADDRESS", address);
                    startActivityForResult(intent, 3);
                } else if (v.getId() == R.id.rtvdelete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.alert);
                    builder.setMessage(getString(R.string.msg_sure_delete_x_confirmation, address.CAPTION));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "VIVA" environment uses the account chosen in UserSession. Any
                            // other key uses the account that VivaRepository stored for that key.
                            long intSelectedAccount = environmentKey.equalsIgnoreCase("VIVA") ?
                                    UserSession.getSelectedAccount(context) : VivaRepository.getInstance(context).getStoredAccount(environmentKey);
                            deleteAddress(intSelectedAccount, address.DEST_ADDRESS_ID);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    Intent data = new Intent();
                    data.putExtra("ADDRESS", address);
                    data.putExtra("LISTADDRESS", adapter.items);

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        addressList.setLayoutManager(new LinearLayoutManager(this));
        addressList.addItemDecoration(new SpacingItemDecoration2(this));
        addressList.setAdapter(adapter);

        // With no addresses there is nothing to list, so the add screen opens directly. A cancel
        // there ends this screen through onActivityResult.
        if (addresses != null && addresses.size() > 0) {
            adapter.setItems(addresses);
        } else {
            Intent intent = new Intent(context, CreateAddressActivity.class);
            intent.putExtra("countryID", countryId);
            intent.putExtra("EnvironmentKey", environmentKey);
            intent.putExtra("ACTION", "A");
            startActivityForResult(intent, 3);
        }

        addNewAddressLayout.setOnClickListener(this);
        shipToButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every menu item as handled, not only home.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    /**
     * selectedPosition is never set from a click. It only marks the first row flagged as default,
     * and setItems resets it to -1 for each new list.
     */
    public static class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

        private ArrayList items = new ArrayList();
        private int selectedPosition = -1;
        private OnAddressActionListener listener;

        public AddressListAdapter(OnAddressActionListener listener) {
            this.listener = listener;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = View.inflate(viewGroup.getContext(), R.layout.shippingaddresslist_row, null);
            return new AddressViewHolder(v, listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ShippingAddres getAddress(int position) {
            return (ShippingAddres) items.get(position);
        }

        public void setItems(ArrayList items) {
            this.items = items;
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(AddressListAdapter.AddressViewHolder holder, int position) {
            bindItem(holder, position);
        }

        private void bindItem(AddressViewHolder holder, int pos) {
            final ShippingAddres item = (ShippingAddres) items.get(pos);

            holder.title.setText(item.CAPTION);
            holder.name.setText(item.RECEIPIENT_NAME);

            // For country "A", state "B" and city "C" this shows "A,B,C".
            String country = item.COUNTRY_NAME.concat("," + item.STATE)
                    .concat("," + item.CITY);

            holder.country.setText(country);
            holder.street.setText(item.STREET);
            holder.phone.setText(item.PHONE_NB);
            // The first row bound while nothing is selected that has IS_DEFAULT equal to "T"
            // (ignoring case) becomes the selection. Rows are bound as they appear on screen, so a
            // default row that is never bound is never selected. Once a row is selected, any later
            // default row shows unchecked.
            if (selectedPosition == -1 && item.IS_DEFAULT.equalsIgnoreCase("T")) {
                holder.defaultCheckBox.setChecked(true);
                selectedPosition = holder.getAdapterPosition();
            } else {
                holder.defaultCheckBox.setChecked(pos == selectedPosition);
            }
        }

        /**
         * A non-static inner class of the adapter. It stores the listener so every click can be
         * forwarded with the row's position.
         */
        public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView title, name, country, street, phone, editButton, deleteButton;
            private AppCompatRadioButton defaultCheckBox;
            private OnAddressActionListener listener;

            public AddressViewHolder(View v, OnAddressActionListener listener) {
                super(v);

                title = v.findViewById(R.id.rtvTitleAddress);
                name = v.findViewById(R.id.rtvAddressName);
                country = v.findViewById(R.id.rtvcountry);
                street = v.findViewById(R.id.rtvstreet);
                phone = v.findViewById(R.id.rtvphone);
                editButton = v.findViewById(R.id.rtvedit);
                deleteButton = v.findViewById(R.id.rtvdelete);
                defaultCheckBox = v.findViewById(R.id.checked);

                defaultCheckBox.setOnClickListener(this);
                editButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);

                v.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                // Passes the holder's current adapter position, not the position at bind time.
                listener.onItemAction(v, getAdapterPosition());
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends the country, account and
     * address IDs to the repository as strings. A 200 response with Status 0 reloads the list
     * without auto-returning. Any other Status shows "Address in use". Any other response code or
     * an exception only shows a toast.
     */
    private void deleteAddress(long accountID, long addressID) {
        loadingDialog = ProgressDialog.show(this, null,
                getString(R.string.processing), true, false);

        VivaRepository repository = VivaRepository
                .getInstanceForEnvironment(context, environmentKey);
        repository.deleteAddress(countryId, String.valueOf(accountID),
                String.valueOf(addressID), new VivaRepository.ResultCallback2<AddressDeleteFeedback>() {
                    @Override
                    public void onResponse(int responseCode,
                                           AddressDeleteFeedback addressDelete) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        if (responseCode == 200) {
                            if (addressDelete.Status == 0) {
                                loadAddresses(true, -1);
                            } else
                                Toast.makeText(context, "Address in use", Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Fetches the addresses for countryId and replaces the list on screen, which clears the
     * selection. If defaultAddressID is not -1 and that ID is in the response, the activity
     * returns it as the choice and finishes. Otherwise it stays on the list.
     */
    private void loadAddresses(boolean showProgress, final long defaultAddressID) {
        if (showProgress) {
            loadingDialog = ProgressDialog.show(context, null,
                    getString(R.string.processing), true, false);
        }
        VivaRepository repository = VivaRepository
                .getInstanceForEnvironment(context, environmentKey);
        // Both callbacks dismiss the progress dialog first, so an error toast never appears behind
        // it.
        repository.getShippingAddresses(countryId, new VivaRepository.ResultCallback2<ArrayList>() {
            @Override
            public void onResponse(int statusCode, ArrayList response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                if (statusCode == 200) {
                    // An empty response clears the list on screen.
                    if (response != null) {
                        addresses = response;
                        adapter.setItems(addresses);

                        if (defaultAddressID != -1) {
                            for (Object adr : addresses) {
                                ShippingAddres address = (ShippingAddres) adr;
                                if (address.DEST_ADDRESS_ID == defaultAddressID) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("ADDRESS", address);
                                    // Returns the freshly loaded list, which is the same object
                                    // the adapter now holds.
                                    returnIntent.putExtra("LISTADDRESS", adapter.items);
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                    break;
                                }
                            }
                        }
                    }
                } else
                    Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Exception ex) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The single callback for all clickable views in a row. The view argument lets the receiver
     * tell edit, delete and selection apart.
     */
    public interface OnAddressActionListener {
        public void onItemAction(View v, int pos);
    }
}
