/*
 * Shows four partner options and turns each tap into a screen launch. Partner, nearby and search
 * open the partner search screen with an integer "Partner" code of 1, 2 or 3, and favorites opens
 * the partner list with a "Favorites" flag. Nearby first requests location permission under
 * request code 10. On a grant, the result callback launches the search screen with code 2; on a
 * permanent denial, it offers the settings dialog.
 */
package app.catalog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.PartnerListActivity;
import com.quadatro.viva.activities.services.PartnerSearchActivity;
import com.quadatro.viva.globaltools.AppPermissions;

public class PartnersFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Rebuilt on each nearby tap and kept so the permission result can be checked against it for a
     * permanent denial.
     */
    public AppPermissions.PermissionRequest locationPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partners_view, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        View partner = (TextView) getView().findViewById(R.id.tv_partner);
        View nearby = (TextView) getView().findViewById(R.id.tv_nearby);
        View search = (TextView) getView().findViewById(R.id.tv_search);
        View favorites = (TextView) getView().findViewById(R.id.tv_favorites);

        partner.setOnClickListener(this);
        nearby.setOnClickListener(this);
        search.setOnClickListener(this);
        favorites.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        Intent intent = null;
        Bundle args = new Bundle();
        // Each case puts its code into args, and the shared launch below sends it; favorites
        // returns early with its own intent.
        switch (view.getId()) {
            case R.id.tv_partner:
                args.putInt("Partner", 1);
                break;
            case R.id.tv_nearby:
                // When this returns true the tap ends here, and the grant branch of
                // onRequestPermissionsResult starts the search screen with code 2 instead.
                if (requestLocationPermission()) return;
                args.putInt("Partner", 2);
                break;
            case R.id.tv_search:
                args.putInt("Partner", 3);
                break;
            case R.id.tv_favorites:
                intent = new Intent(getActivity(), PartnerListActivity.class);
                intent.putExtra("Favorites", true);
                startActivity(intent);
                return;
            // Any other id reaches the launch below with empty args, so the search screen opens
            // without a "Partner" code.
            default:
                break;
        }

        intent = new Intent(getActivity(), PartnerSearchActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private boolean requestLocationPermission() {
        // The request code 10 must match the check in onRequestPermissionsResult, or the result
        // would be passed to the superclass.
        locationPermission = AppPermissions.buildLocationRequest(this, R.string.permission_location_access_on_finding_nearby_viva_partners_request, 10);
        return AppPermissions.requestWithRationale(this, locationPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10) {
            // Only the first result is read; an empty array, as when the request is interrupted,
            // counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), PartnerSearchActivity.class);
                intent.putExtra("Partner", 2);
                startActivity(intent);
            } else if (AppPermissions.isPermanentlyDenied(this, permissions, locationPermission)) {
                AppPermissions.openSettingsDialog(this, locationPermission);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
