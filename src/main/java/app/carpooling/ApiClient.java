/*
 * Builds Retrofit clients and declares the server's HTTP endpoints. buildRetrofit sets up an
 * OkHttp client with 30-second read and write timeouts, an optional interceptor that adds fixed
 * headers, and the body converters. getRetrofit is the entry point the repository calls, and each
 * call builds a fresh client. The four nested interfaces become callable services through
 * Retrofit.create, and each of their calls is run with execute() on a worker thread.
 */
package app.carpooling;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.quadatro.carpooling.model.Car;
import com.quadatro.carpooling.model.CarBrands;
import com.quadatro.carpooling.model.CarTypes;
import com.quadatro.carpooling.model.Trip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public abstract class ApiClient {
	public static Retrofit buildRetrofit(String baseUrl, final HashMap<String, String> headers, boolean hasXML) {
		OkHttpClient.Builder client = new OkHttpClient.Builder();
		client.readTimeout(30, TimeUnit.SECONDS);
		client.writeTimeout(30, TimeUnit.SECONDS);

		// The interceptor is added only for a non-null, non-empty map. The map is captured by
		// reference, so entries changed after building still affect later requests.
		if (headers != null && !headers.isEmpty()) {
			client.addInterceptor(new Interceptor() {
				@Override
				public okhttp3.Response intercept(Chain chain) throws IOException {
					Request original = chain.request();
					Request.Builder requestBuilder = original.newBuilder();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						// addHeader appends rather than replaces, so a header already set by an
						// @Headers annotation gets a second value instead of being overwritten.
						requestBuilder.addHeader(header.getKey(), header.getValue());
					}
					Request request = requestBuilder.build();
					return chain.proceed(request);
				}
			});
		}
		OkHttpClient okHttpClient = client.build();
		final Retrofit.Builder builder = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(okHttpClient);

		// Retrofit asks converters in the order they are registered. The XML converter therefore
		// gets the first chance when hasXML is true, and Gson, which accepts any type, must come
		// last.
		if (hasXML) {
			builder.addConverterFactory(SimpleXmlConverterFactory.create(new Persister(new AnnotationStrategy())));
		}
		// serializeNulls makes null fields of a Car or Trip go out as JSON null instead of being
		// left out of the request body.
		builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()));

		return builder.build();
	}

	public static Retrofit getRetrofit(Context context) {
		HashMap<String, String> map = new HashMap<>();
		PrefsManager prefsManager = PrefsManager.getInstance(context);

		// The map is empty, so no header interceptor is installed and only the per-method @Headers
		// apply.
		return buildRetrofit(ApiConfig.baseUrl, map, false);
	}

	public interface CarBrandApi {
		@GET("api/getCarBrands")
		@Headers({"Content-Type: application/json;charset=UTF-8"})
		Call<ArrayList<CarBrands>> getCarBrands();
	}

	public interface CarTypeApi {
		@GET("api/getCarTypes")
		@Headers({"Content-Type: application/json;charset=UTF-8"})
		Call<ArrayList<CarTypes>> getCarTypes();
	}

	public interface CarApi {
		/**
		 * userId is sent as a query parameter, for example getMyCars(42) requests
		 * api/getMyCars?UserId=42.
		 */
		@Headers("Content-Type: application/json;charset=UTF-8")
		@GET("api/getMyCars")
		Call<ArrayList<Car>> getMyCars(@Query("UserId") long userId);

		/**
		 * The reply is kept as a raw ResponseBody because addCarSync only checks the status code
		 * and never reads the body on success.
		 */
		@Headers("Content-Type: application/json;charset=UTF-8")
		@POST("api/addCar")
		Call<ResponseBody> addCar(@Body Car car);
	}

	public interface TripApi {
		@GET("api/getTrips")
		@Headers({"Content-Type: application/json;charset=UTF-8"})
		Call<ArrayList<Trip>> getTrips();

		@Headers({"Content-Type: application/json;charset=UTF-8"})
		@POST("api/addTrip")
		Call<ResponseBody> addTrip(@Body Trip trip);
	}
}
