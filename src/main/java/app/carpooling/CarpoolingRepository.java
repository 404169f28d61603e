/*
 * Runs the carpooling API calls on background threads and reports their results through callbacks
 * on the UI thread. Each public Async method wraps a blocking fetch or add method in a
 * TaskCallback and hands it to runTask. runTask refuses to start while that operation's previous
 * thread is still alive, checks connectivity, may show a progress dialog, starts the thread, and
 * posts onSuccess or onError back through runOnUiThread. Each operation has one static Thread
 * field as its shared state: createThread stores the new thread there and onFinished clears it.
 * The blocking methods call execute() synchronously, so they must only run on the worker.
 */
package app.carpooling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import app.resources3.StyleIds;

import com.quadatro.carpooling.model.Car;
import com.quadatro.carpooling.model.CarBrands;
import com.quadatro.carpooling.model.CarTypes;
import com.quadatro.carpooling.model.Trip;

import java.util.ArrayList;

import lombok.SneakyThrows;

import retrofit2.Response;

/**
 * All members are static, so the busy check applies across the whole process: two screens asking
 * for trips at the same time share one in-flight slot, and the second one gets onBusy.
 */
public abstract class CarpoolingRepository {
	/**
	 * Each field holds the worker for one operation while it runs. runTask reads it to choose
	 * between busy and start, createThread sets it, and onFinished resets it to null.
	 */
	private static Thread carTypesThread;
	private static Thread carBrandsThread;
	private static Thread myCarsThread;
	private static Thread addCarThread;
	private static Thread tripsThread;
	private static Thread addTripThread;

	/**
	 * The method is synchronized on the class, so runTask's read of tripsThread and the write in
	 * createThread cannot interleave with another Async call. The worker itself runs outside this
	 * lock.
	 */
	public static synchronized void getTripsAsync(Activity activity, boolean showProgress, TripsCallback callback) {
		// A null callback is allowed. The flag is also passed to runTask as showDialog, so without
		// a callback no progress dialog appears even when showProgress is true.
		final boolean notifyCallback = callback != null;
		runTask(activity, tripsThread, notifyCallback, showProgress, new CarpoolingRepository.TaskCallback() {
			@Override
			public void onSuccess(Object... objects) {
				// objects[0] is the list returned by runInBackground. The cast to ArrayList<Trip>
				// is unchecked at run time; the element type comes from the Call<ArrayList<Trip>>
				// declaration in ApiClient.TripApi.
				if (notifyCallback) callback.onSuccess((ArrayList<Trip>) objects[0]);
			}

			@Override
			public void onError(Exception exception, boolean offline) {
				// The offline flag from runTask is dropped here, so a caller can tell a no-network
				// error from a failed request only by its message.
				if (notifyCallback) callback.onError(exception);
			}

			@Override
			public void onBusy() {
				// This is reached while tripsThread is still alive from an earlier call; no new
				// request is made.
				if (notifyCallback) callback.onBusy();
			}

			@Override
			public Object[] runInBackground(PrefsManager prefsManager) throws Exception {
				// Runs on the worker thread. Any exception from getTrips reaches runTask's catch
				// and becomes onError.
				return new Object[]{getTrips(activity)};
			}

			@Override
			public Thread createThread(Runnable runnable) {
				// The field is assigned under the class lock and before start(), so any later call
				// sees a live thread and gets onBusy.
				tripsThread = new Thread(runnable);
				return tripsThread;
			}

			@Override
			public boolean shouldSkip(PrefsManager preferences) {
				// Returning false means runTask never skips this request; the other five
				// operations do the same.
				return false;
			}

			@Override
			public void onFinished() {
				// Runs in the worker's finally block. That can happen before the posted onSuccess
				// or onError has run on the UI thread, so a new request may start before the
				// previous result has been delivered.
				tripsThread = null;
			}
		});
	}

	/**
	 * Same flow as getTripsAsync, for the car type list from ApiClient.CarTypeApi, guarded by
	 * carTypesThread.
	 */
	public static synchronized void getCarTypesAsync(Activity activity, boolean showProgress, CarTypesCallback callback) {
		final boolean notifyCallback = callback != null;
		runTask(activity, carTypesThread, notifyCallback, showProgress, new CarpoolingRepository.TaskCallback() {
			@Override
			public void onSuccess(Object... objects) {
				if (notifyCallback) callback.onSuccess((ArrayList<CarTypes>) objects[0]);
			}

			@Override
			public void onError(Exception exception, boolean offline) {
				if (notifyCallback) callback.onError(exception);
			}

			@Override
			public void onBusy() {
				if (notifyCallback) callback.onBusy();
			}

			@Override
			public Object[] runInBackground(PrefsManager prefsManager) throws Exception {
				return new Object[]{getCarTypes(activity)};
			}

			@Override
			public Thread createThread(Runnable runnable) {
				carTypesThread = new Thread(runnable);
				return carTypesThread;
			}

			@Override
			public boolean shouldSkip(PrefsManager prefsManager) {
				return false;
			}

			@Override
			public void onFinished() {
				carTypesThread = null;
			}
		});
	}

	/**
	 * Same flow as getTripsAsync, for the car brand list from ApiClient.CarBrandApi, guarded by
	 * carBrandsThread.
	 */
	public static synchronized void getCarBrandsAsync(Activity activity, boolean showProgress, CarBrandsCallback callback) {
		final boolean notifyCallback = callback != null;
		runTask(activity, carBrandsThread, notifyCallback, showProgress, new CarpoolingRepository.TaskCallback() {
			@Override
			public void onSuccess(Object... objects) {
				if (notifyCallback) callback.onSuccess((ArrayList<CarBrands>) objects[0]);
			}

			@Override
			public void onError(Exception exception, boolean offline) {
				if (notifyCallback) callback.onError(exception);
			}

			@Override
			public void onBusy() {
				if (notifyCallback) callback.onBusy();
			}

			@Override
			public Object[] runInBackground(PrefsManager prefsManager) throws Exception {
				return new Object[]{getCarBrands(activity)};
			}

			@Override
			public Thread createThread(Runnable runnable) {
				carBrandsThread = new Thread(runnable);
				return carBrandsThread;
			}

			@Override
			public boolean shouldSkip(PrefsManager preferences) {
				return false;
			}

			@Override
			public void onFinished() {
				carBrandsThread = null;
			}
		});
	}

	/**
	 * Same flow for the user's own cars. userId is captured by the anonymous callback and passed
	 * through getMyCars to the UserId query parameter.
	 */
	public static synchronized void getMyCarsAsync(Activity activity, long userId, boolean showProgress, MyCarsCallback callback) {
		final boolean notifyCallback = callback != null;
		runTask(activity, myCarsThread, notifyCallback, showProgress, new CarpoolingRepository.TaskCallback() {
			@Override
			public void onSuccess(Object... objects) {
				if (notifyCallback) callback.onSuccess((ArrayList<Car>) objects[0]);
			}

			@Override
			public void onError(Exception exception, boolean offline) {
				if (notifyCallback) callback.onError(exception);
			}

			@Override
			public void onBusy() {
				if (notifyCallback) callback.onBusy();
			}

			@Override
			public Object[] runInBackground(PrefsManager prefsManager) throws Exception {
				return new Object[]{getMyCars(activity, userId)};
			}

			@Override
			public Thread createThread(Runnable runnable) {
				myCarsThread = new Thread(runnable);
				return myCarsThread;
			}

			@Override
			public boolean shouldSkip(PrefsManager preferences) {
				return false;
			}

			@Override
			public void onFinished() {
				myCarsThread = null;
			}
		});
	}

	/**
	 * Same flow for posting a car. While an earlier addCar is still alive, repeated taps get
	 * onBusy instead of sending a second POST.
	 */
	public static synchronized void addCarAsync(Activity activity, Car car, boolean showProgress, AddCarCallback callback) {
		final boolean notifyCallback = callback != null;
		runTask(activity, addCarThread, notifyCallback, showProgress, new TaskCallback() {
			@Override
			public void onSuccess(Object... objects) {
				// The Boolean returned by addCar is ignored. Reaching onSuccess already means
				// addCarSync returned rather than threw.
				if (notifyCallback) callback.onSuccess();
			}

			@Override
			public void onError(Exception exception, boolean offline) {
				if (notifyCallback) callback.onError(exception);
			}

			@Override
			public void onBusy() {
				if (notifyCallback) callback.onBusy();
			}

			@Override
			public Object[] runInBackground(PrefsManager prefsManager) {
				// No checked exception is declared here, yet addCar can still throw ApiException2
				// through @SneakyThrows, and runTask's catch of Exception still receives it.
				return new Object[]{addCar(activity, car)};
			}

			@Override
			public Thread createThread(Runnable runnable) {
				addCarThread = new Thread(runnable);
				return addCarThread;
			}

			@Override
			public boolean shouldSkip(PrefsManager preferences) {
				return false;
			}

			@Override
			public void onFinished() {
				addCarThread = null;
			}
		});
	}

	/**
	 * Same flow as addCarAsync, for posting a trip, guarded by addTripThread.
	 */
	public static synchronized void addTripAsync(Activity activity, Trip trip, boolean showProgress, AddTripCallback callback) {
		final boolean notifyCallback = callback != null;
		runTask(activity, addTripThread, notifyCallback, showProgress, new TaskCallback() {
			@Override
			public void onSuccess(Object... objects) {
				if (notifyCallback) callback.onSuccess();
			}

			@Override
			public void onError(Exception exception, boolean offline) {
				if (notifyCallback) callback.onError(exception);
			}

			@Override
			public void onBusy() {
				if (notifyCallback) callback.onBusy();
			}

			@Override
			public Object[] runInBackground(PrefsManager prefsManager) {
				return new Object[]{addTrip(activity, trip)};
			}

			@Override
			public Thread createThread(Runnable runnable) {
				addTripThread = new Thread(runnable);
				return addTripThread;
			}

			@Override
			public boolean shouldSkip(PrefsManager preferences) {
				return false;
			}

			@Override
			public void onFinished() {
				addTripThread = null;
			}
		});
	}

	/**
	 * These one-line wrappers give each runInBackground a fixed entry point; the real request and
	 * its error handling are in the fetch and Sync methods below.
	 */
	private static ArrayList getTrips(Activity activity) throws Exception {
		return fetchTrips(activity);
	}

	private static ArrayList getCarTypes(Activity activity) throws Exception {
		return fetchCarTypes(activity);
	}

	private static ArrayList getCarBrands(Activity activity) throws Exception {
		return fetchCarBrands(activity);
	}

	private static ArrayList getMyCars(Activity activity, long userId) {
		return fetchMyCars(activity, userId);
	}

	private static boolean addCar(Activity activity, Car car) {
		return addCarSync(activity, car);
	}

	private static boolean addTrip(Activity activity, Trip trip) {
		return addTripSync(activity, trip);
	}

	// ApiException2 is thrown without being declared
	@SneakyThrows
	private static boolean addCarSync(Activity activity, Car car) {
		// This is assigned on every path that does not return, so the throw at the end always has
		// an exception to work with.
		ApiException2 apiException;
		try {
			Response apiResponse = ApiClient.getRetrofit(activity)
					.create(ApiClient.CarApi.class)
					.addCar(car)
					.execute();
			// Only a code() of exactly 200 counts as success. Any other value is converted by
			// toApiException so the server's message is kept.
			if (apiResponse.code() == 200) {
				return apiResponse.isSuccessful();
			} else {
				// For a non-200 reply, toApiException parses the error body and keeps the server's
				// code and message.
				apiException = ErrorUtils.toApiException(apiResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// For a transport or conversion failure, the code stays 0 and getErrorMessage maps the
			// exception type to text; for example, a SocketTimeoutException becomes
			// please_try_again_later.
			apiException = new ApiException2(ErrorUtils.getErrorMessage(activity, e));
		}
		// An empty message is replaced by the an_error_has_occurred string, while the code is
		// kept.
		throw TextUtils.isEmpty(apiException.getMessage()) ?
				new ApiException2(apiException.getCode(), activity.getString(app.resources3.ResourceIds.an_error_has_occurred)) : apiException;
	}

	/**
	 * Same request and error handling as addCarSync, using TripApi.addTrip.
	 */
	@SneakyThrows
	private static boolean addTripSync(Activity activity, Trip trip) {
		ApiException2 apiException;
		try {
			Response apiResponse = ApiClient.getRetrofit(activity)
					.create(ApiClient.TripApi.class)
					.addTrip(trip)
					.execute();
			if (apiResponse.code() == 200) {
				return apiResponse.isSuccessful();
			} else {
				apiException = ErrorUtils.toApiException(apiResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			apiException = new ApiException2(ErrorUtils.getErrorMessage(activity, e));
		}
		throw TextUtils.isEmpty(apiException.getMessage()) ?
				new ApiException2(apiException.getCode(), activity.getString(app.resources3.ResourceIds.an_error_has_occurred)) : apiException;
	}

	/**
	 * Unlike fetchMyCars, any non-200 reply or exception ends in a plain Exception with the
	 * generic text, and the server's error body is never read.
	 */
	private static ArrayList fetchTrips(Activity activity) throws Exception {
		try {
			Response apiResponse = ApiClient.getRetrofit(activity)
					.create(ApiClient.TripApi.class)
					.getTrips()
					.execute();
			if (apiResponse.code() == 200) {
				return (ArrayList) apiResponse.body();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new Exception(activity.getString(app.resources3.ResourceIds.an_error_has_occurred));
	}

	/**
	 * Same all-or-nothing error handling as fetchTrips, for car types.
	 */
	private static ArrayList fetchCarTypes(Activity activity) throws Exception {
		try {
			Response apiResponse = ApiClient.getRetrofit(activity)
					.create(ApiClient.CarTypeApi.class)
					.getCarTypes()
					.execute();
			if (apiResponse.code() == 200) {
				return (ArrayList) apiResponse.body();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new Exception(activity.getString(app.resources3.ResourceIds.an_error_has_occurred));
	}

	/**
	 * Same all-or-nothing error handling as fetchTrips, for car brands.
	 */
	private static ArrayList fetchCarBrands(Activity activity) throws Exception {
		try {
			Response apiResponse = ApiClient.getRetrofit(activity)
					.create(ApiClient.CarBrandApi.class)
					.getCarBrands()
					.execute();
			if (apiResponse.code() == 200) {
				return (ArrayList) apiResponse.body();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new Exception(activity.getString(app.resources3.ResourceIds.an_error_has_occurred));
	}

	/**
	 * Uses the ApiException2 path like addCarSync, so a non-200 reply keeps the server's code and
	 * message instead of the generic text.
	 */
	@SneakyThrows
	private static ArrayList fetchMyCars(Activity activity, long userId) {
		ApiException2 apiException;
		try {
			Response apiResponse = ApiClient.getRetrofit(activity)
					.create(ApiClient.CarApi.class)
					.getMyCars(userId)
					.execute();
			if (apiResponse.code() == 200) {
				return (ArrayList) apiResponse.body();
			} else {
				apiException = ErrorUtils.toApiException(apiResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			apiException = new ApiException2(ErrorUtils.getErrorMessage(activity, e));
		}
		throw TextUtils.isEmpty(apiException.getMessage()) ?
				new ApiException2(apiException.getCode(), activity.getString(app.resources3.ResourceIds.an_error_has_occurred)) : apiException;
	}

	/**
	 * Callers pass notifyCallback as showDialog and showProgress as blocking, so the dialog needs
	 * both to be true. existingThread is the caller's snapshot of that operation's field.
	 */
	public static void runTask(final Activity activity, final Thread existingThread, final boolean showDialog,
								final boolean blocking, final TaskCallback callback) {
		// A live earlier thread means the same operation is already running. onBusy is posted and
		// nothing else happens; onFinished is not called either.
		if (existingThread != null && existingThread.isAlive()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onBusy();
				}
			});
		} else {
			// Preferences are loaded on the calling thread and passed to both shouldSkip and
			// runInBackground.
			final PrefsManager prefs = PrefsManager.getInstance(activity);
			// A skipped task returns without any callback at all.
			if (callback.shouldSkip(prefs)) return;
			// A one-element array lets the Runnable, created before the dialog exists, read the
			// dialog assigned further down. It stays null when no dialog is shown, and
			// dismissProgressDialog ignores a null dialog.
			final ProgressDialog[] taskDialog = new ProgressDialog[1];
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						final Object[] data = callback.runInBackground(prefs);
						// The dismissal is posted to the UI thread before onSuccess, and the UI
						// thread runs posts in order, so the dialog is gone by the time the
						// callback runs. The catch branch uses the same order.
						if (showDialog && blocking) {
							ErrorUtils.dismissProgressDialog(activity,
									taskDialog[0]);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(data);
							}
						});
					} catch (final Exception e) {
						// Every exception thrown by runInBackground ends up here, including an
						// undeclared ApiException2, and is reported with offline set to false.
						e.printStackTrace();
						if (showDialog && blocking) {
							ErrorUtils.dismissProgressDialog(activity,
									taskDialog[0]);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onError(e, false);
							}
						});
					} finally {
						// Runs on success and on failure alike, so the operation's thread field is
						// released in both cases.
						callback.onFinished();
					}
				}
			};

			// Connectivity is checked before any thread starts. With no connected active network,
			// onError is posted with offline set to true, and neither the dialog nor the thread is
			// created.
			if (ErrorUtils.isNetworkAvailable(activity)) {
				if (showDialog && blocking) {
					// The dialog is indeterminate and not cancelable, so the user cannot close it;
					// it stays until the worker posts its dismissal.
					ProgressDialog progressDialog = new ProgressDialog(activity, StyleIds.CustomAlertDialogStyle);
					progressDialog.setTitle(null);
					progressDialog.setMessage(activity.getString(app.resources3.ResourceIds.processing));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
					// The dialog is stored before start(), and Thread.start makes earlier writes
					// visible to the new thread, so the worker sees it.
					taskDialog[0] = progressDialog;
				}
				callback.createThread(runnable).start();
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onError(new Exception(activity.getString(app.resources3.ResourceIds.please_check_your_internet_connection)), true);
					}
				});
			}
		}
	}

	/**
	 * The contract between runTask and each operation: shouldSkip and createThread run on the
	 * calling thread, runInBackground and onFinished run on the worker, and onSuccess, onError and
	 * onBusy run on the UI thread.
	 */
	public interface TaskCallback {
		boolean shouldSkip(PrefsManager preferences);

		Thread createThread(Runnable runnable);

		Object[] runInBackground(PrefsManager preferences) throws Exception;

		void onSuccess(Object... data);

		/**
		 * offline is true only for runTask's no-network branch.
		 */
		void onError(Exception error, boolean offline);

		void onBusy();

		void onFinished();
	}

	/**
	 * These public callbacks receive their results on the UI thread. The add operations pass no
	 * payload, and the list operations pass a raw ArrayList.
	 */
	public interface AddTripCallback {
		void onSuccess();

		void onError(Exception error);

		void onBusy();
	}

	public interface AddCarCallback {
		void onSuccess();

		void onError(Exception error);

		void onBusy();
	}

	public interface TripsCallback {
		void onSuccess(ArrayList trips);

		void onError(Exception error);

		void onBusy();
	}

	public interface MyCarsCallback {
		void onSuccess(ArrayList cars);

		void onError(Exception error);

		void onBusy();
	}

	public interface CarBrandsCallback {
		void onSuccess(ArrayList carBrands);

		void onError(Exception error);

		void onBusy();
	}

	public interface CarTypesCallback {
		void onSuccess(ArrayList carTypes);

		void onError(Exception error);

		void onBusy();
	}
}
