package com.quadatro.carpooling.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.carpooling.CarpoolingRepository;
import app.carpooling.ErrorUtils;
import app.carpooling.PermissionUtils;

import com.quadatro.carpooling.model.Car;
import com.quadatro.carpooling.model.CarBrands;
import com.quadatro.carpooling.model.CarColors;
import com.quadatro.carpooling.model.CarTypes;
import com.quadatro.carpooling.model.GlobalVar;
import com.quadatro.carpooling.model.Trip;
import com.quadatro.viva.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Carpooling home, opened from the side menu with the user's accountId, firstName, lastName and
 * mobileNumber. Shows the trips on offer and the user's own cars, and adds either one; every call
 * goes through CarpoolingRepository.
 */
public class ActivityMainPage extends AppCompatActivity {

	private static final int REQUEST_LOCATION = 1;

	/**
	 * Dates are typed and sent in this one format.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private final ArrayList<Trip> trips = new ArrayList<>();
	private final ArrayList<Car> myCars = new ArrayList<>();
	private final ArrayList<CarBrands> carBrands = new ArrayList<>();
	private final ArrayList<CarTypes> carTypes = new ArrayList<>();
	private final ArrayList<CarColors> carColors = new ArrayList<>();

	private boolean showingTrips = true;

	private ListView lvCarpooling;
	private TextView tvEmpty;
	private Button btnAdd;
	private ArrayAdapter<String> listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVar.accountId = getIntent().getLongExtra("accountId", 0);
		GlobalVar.firstName = getIntent().getStringExtra("firstName") != null ? getIntent().getStringExtra("firstName") : "";
		GlobalVar.lastName = getIntent().getStringExtra("lastName") != null ? getIntent().getStringExtra("lastName") : "";
		GlobalVar.mobileNumber = getIntent().getStringExtra("mobileNumber") != null ? getIntent().getStringExtra("mobileNumber") : "";

		setContentView(R.layout.carpooling_main_page);
		setTitle(R.string.viva_car_pooling);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String[] colorNames = getResources().getStringArray(R.array.carpooling_car_colors);
		for (int i = 0; i < colorNames.length; i++) {
			carColors.add(new CarColors(i + 1, colorNames[i]));
		}

		lvCarpooling = findViewById(R.id.lvCarpooling);
		tvEmpty = findViewById(R.id.tvCarpoolingEmpty);
		btnAdd = findViewById(R.id.btnCarpoolingAdd);
		listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lvCarpooling.setAdapter(listAdapter);

		findViewById(R.id.btnCarpoolingTrips).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showingTrips = true;
				loadTrips();
			}
		});
		findViewById(R.id.btnCarpoolingCars).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showingTrips = false;
				loadMyCars();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showingTrips) {
					onAddTrip();
				} else {
					showAddCarDialog();
				}
			}
		});

		loadCarLists();
		loadMyCars();
		loadTrips();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadTrips() {
		CarpoolingRepository.getTripsAsync(this, true, new ListFill(trips));
	}

	private void loadMyCars() {
		CarpoolingRepository.getMyCarsAsync(this, GlobalVar.accountId, !showingTrips, new ListFill(myCars));
	}

	/**
	 * Brands and types name the cars in the list and fill the add-car pickers.
	 */
	private void loadCarLists() {
		CarpoolingRepository.getCarBrandsAsync(this, false, new ListFill(carBrands));
		CarpoolingRepository.getCarTypesAsync(this, false, new ListFill(carTypes));
	}

	/** A loader's answer replaces the list's items and refreshes the screen; a failure is shown. */
	private class ListFill implements CarpoolingRepository.TripsCallback, CarpoolingRepository.MyCarsCallback,
			CarpoolingRepository.CarBrandsCallback, CarpoolingRepository.CarTypesCallback {
		private final ArrayList items;

		ListFill(ArrayList items) {
			this.items = items;
		}

		@Override
		public void onSuccess(ArrayList list) {
			items.clear();
			if (list != null) items.addAll(list);
			refreshList();
		}

		@Override
		public void onError(Exception error) {
			showError(error);
		}

		@Override
		public void onBusy() {
		}
	}

	private void refreshList() {
		listAdapter.clear();
		if (showingTrips) {
			for (Trip trip : trips) {
				listAdapter.add(getString(R.string.carpooling_trip_row, trip.getSourceAddress(), trip.getDestinationAddress(),
						trip.getTripStartDate(), trip.getAvailableSeats()));
			}
			btnAdd.setText(R.string.carpooling_add_trip);
		} else {
			for (Car car : myCars) {
				listAdapter.add(getString(R.string.carpooling_car_row, car.getCarPlateNumber(), brandName(car.getCarBrandId()),
						typeName(car.getCarTypeId()), car.getCarColor()));
			}
			btnAdd.setText(R.string.carpooling_add_car);
		}
		listAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private String brandName(int brandId) {
		for (CarBrands brand : carBrands) {
			if (brand.getBrandId() == brandId) return brand.getBrandName();
		}
		return "";
	}

	private String typeName(int typeId) {
		for (CarTypes type : carTypes) {
			if (type.getTypeId() == typeId) return type.getTypeName();
		}
		return "";
	}

	private void showError(Exception error) {
		ErrorUtils.showAlertDialog(this, null, error.getMessage(), null);
	}

	private void showAddCarDialog() {
		final View view = getLayoutInflater().inflate(R.layout.carpooling_add_car, null);
		final EditText etPlateNumber = view.findViewById(R.id.etCarPlateNumber);
		final Spinner spBrand = view.findViewById(R.id.spCarBrand);
		final Spinner spType = view.findViewById(R.id.spCarType);
		final Spinner spColor = view.findViewById(R.id.spCarColor);
		final EditText etSeats = view.findViewById(R.id.etCarSeats);
		final CheckBox cbTaxi = view.findViewById(R.id.cbCarTaxi);

		List<String> brandNames = new ArrayList<>();
		for (CarBrands brand : carBrands) brandNames.add(brand.getBrandName());
		spBrand.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, brandNames));
		List<String> typeNames = new ArrayList<>();
		for (CarTypes type : carTypes) typeNames.add(type.getTypeName());
		spType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeNames));
		List<String> colorNames = new ArrayList<>();
		for (CarColors color : carColors) colorNames.add(color.getColorName());
		spColor.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, colorNames));

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.carpooling_add_car)
				.setView(view)
				.setPositiveButton(R.string.save_car, null)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmpty(etPlateNumber) | isEmpty(etSeats)
						|| spBrand.getSelectedItemPosition() < 0 || spType.getSelectedItemPosition() < 0) {
					return;
				}
				Car car = new Car();
				car.setVivaUserId(GlobalVar.accountId);
				car.setTaxiFirstName(GlobalVar.firstName);
				car.setTaxiLastName(GlobalVar.lastName);
				car.setTaxiMobileNumber(GlobalVar.mobileNumber);
				car.setCarPlateNumber(etPlateNumber.getText().toString().trim());
				car.setCarBrandId(carBrands.get(spBrand.getSelectedItemPosition()).getBrandId());
				car.setCarTypeId(carTypes.get(spType.getSelectedItemPosition()).getTypeId());
				car.setCarColor(carColors.get(spColor.getSelectedItemPosition()).getColorName());
				car.setMaxSeatsNumber(Integer.parseInt(etSeats.getText().toString()));
				car.setIsTaxi(cbTaxi.isChecked() ? 1 : 0);
				CarpoolingRepository.addCarAsync(ActivityMainPage.this, car, true, new CarpoolingRepository.AddCarCallback() {
					@Override
					public void onSuccess() {
						dialog.dismiss();
						Toast.makeText(ActivityMainPage.this, R.string.carpooling_car_saved, Toast.LENGTH_SHORT).show();
						loadMyCars();
					}

					@Override
					public void onError(Exception error) {
						showError(error);
					}

					@Override
					public void onBusy() {
					}
				});
			}
		});
	}

	/**
	 * A trip needs one of the user's cars, and its start point is where the user is now, so the
	 * location permission is asked for first.
	 */
	private void onAddTrip() {
		if (myCars.isEmpty()) {
			Toast.makeText(this, R.string.carpooling_add_car_first, Toast.LENGTH_SHORT).show();
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			showAddTripDialog();
		} else {
			PermissionUtils.requestLocationPermission(this, REQUEST_LOCATION, false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_LOCATION) return;
		if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)
				|| PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			showAddTripDialog();
		} else {
			PermissionUtils.LocationDeniedDialog.newInstance(false).show(getSupportFragmentManager(), "dialog");
		}
	}

	private void showAddTripDialog() {
		final View view = getLayoutInflater().inflate(R.layout.carpooling_add_trip, null);
		final Spinner spCar = view.findViewById(R.id.spTripCar);
		final EditText etSource = view.findViewById(R.id.etTripSource);
		final EditText etDestination = view.findViewById(R.id.etTripDestination);
		final EditText etStartDate = view.findViewById(R.id.etTripStartDate);
		final EditText etEndDate = view.findViewById(R.id.etTripEndDate);
		final EditText etSeats = view.findViewById(R.id.etTripSeats);

		List<String> plates = new ArrayList<>();
		for (Car car : myCars) plates.add(car.getCarPlateNumber());
		spCar.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, plates));

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.carpooling_add_trip)
				.setView(view)
				.setPositiveButton(R.string.carpooling_save_trip, null)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmpty(etSource) | isEmpty(etDestination) | !isDate(etStartDate) | !isDate(etEndDate) | isEmpty(etSeats)) {
					return;
				}
				final Trip trip = new Trip();
				trip.setCarId(myCars.get(spCar.getSelectedItemPosition()).getCasaId());
				trip.setSourceAddress(etSource.getText().toString().trim());
				trip.setDestinationAddress(etDestination.getText().toString().trim());
				trip.setTripStartDate(etStartDate.getText().toString().trim());
				trip.setTripEndDate(etEndDate.getText().toString().trim());
				trip.setAvailableSeats(Integer.parseInt(etSeats.getText().toString()));
				Location here = lastKnownLocation();
				if (here != null) {
					trip.setSourceLatitude(String.valueOf(here.getLatitude()));
					trip.setSourceLongitude(String.valueOf(here.getLongitude()));
				}
				addTrip(trip, dialog);
			}
		});
	}

	private void addTrip(Trip trip, final AlertDialog dialog) {
		CarpoolingRepository.addTripAsync(this, trip, true, new CarpoolingRepository.AddTripCallback() {
			@Override
			public void onSuccess() {
				dialog.dismiss();
				Toast.makeText(ActivityMainPage.this, R.string.carpooling_trip_saved, Toast.LENGTH_SHORT).show();
				loadTrips();
			}

			@Override
			public void onError(Exception error) {
				showError(error);
			}

			@Override
			public void onBusy() {
			}
		});
	}

	private Location lastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) return null;
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean isEmpty(EditText editText) {
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError(getString(R.string.carpooling_field_required));
			return true;
		}
		return false;
	}

	private boolean isDate(EditText editText) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setLenient(false);
		try {
			format.parse(editText.getText().toString().trim());
			return true;
		} catch (ParseException e) {
			editText.setError(editText.getHint());
			return false;
		}
	}
}
