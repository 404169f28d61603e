package com.quadatro.viva.activities.messenger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quadatro.viva.R;

import java.util.Locale;

import app.base.BaseActivity;

/**
 * Location picker: starts at the device's last known location; a tap on the map moves the pin.
 * "Send" returns RESULT_OK with the extras "lat", "lon" and, when typed, "name".
 */
public class ShareLocationActivity extends BaseActivity {

    private static final int LOCATION_PERMISSION_REQUEST = 106;

    public GoogleMap map;
    public Marker marker;
    public LatLng selected;
    public EditText nameInput;
    public TextView coordinatesView;
    public Button sendButton;
    public FusedLocationProviderClient locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        nameInput = findViewById(R.id.et_location_name);
        coordinatesView = findViewById(R.id.tv_coordinates);
        sendButton = findViewById(R.id.btn_send_location);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> returnLocation());

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(googleMap -> {
                map = googleMap;
                map.setOnMapClickListener(this::select);
                if (selected != null) select(selected);
            });
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loadLastLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadLastLocation();
        }
    }

    @SuppressLint("MissingPermission")
    public void loadLastLocation() {
        locationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null && selected == null) {
                select(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        });
    }

    /** Moves the pin to the given point and shows its coordinates. */
    public void select(LatLng point) {
        selected = point;
        coordinatesView.setText(String.format(Locale.US, "%.6f, %.6f", point.latitude, point.longitude));
        sendButton.setEnabled(true);
        if (map != null) {
            if (marker == null) {
                marker = map.addMarker(new MarkerOptions().position(point));
            } else {
                marker.setPosition(point);
            }
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16f));
        }
    }

    public void returnLocation() {
        if (selected == null) return;
        Intent result = new Intent();
        result.putExtra("lat", selected.latitude);
        result.putExtra("lon", selected.longitude);
        String name = nameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            result.putExtra("name", name);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
