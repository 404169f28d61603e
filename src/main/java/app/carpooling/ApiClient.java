package app.carpooling;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.quadatro.carpooling.model.Car;
import com.quadatro.carpooling.model.CarBrands;
import com.quadatro.carpooling.model.CarTypes;
import com.quadatro.carpooling.model.Trip;

import hk.d_2;
import hk.m0_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kk.a_2;
import kk.f_2;
import kk.k_2;
import kk.o_2;
import kk.t_2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public abstract class ApiClient {
	/**
	 * Builds a new client on every call. Headers are added to every request only when the map is
	 * non-empty.
	 */
	public static m0_2 buildRetrofit(String baseUrl, final HashMap<String, String> headers, boolean hasXML) {
		OkHttpClient.Builder client = new OkHttpClient.Builder();
		// Only the read and write timeouts are set to 30 s. The connect timeout stays at the
		// OkHttp default.
		client.readTimeout(30, TimeUnit.SECONDS);
		client.writeTimeout(30, TimeUnit.SECONDS);

		if (headers != null && !headers.isEmpty()) {
			client.addInterceptor(new Interceptor() {
				@Override
				public okhttp3.Response intercept(Chain chain) throws IOException {
					Request original = chain.request();
					Request.Builder requestBuilder = original.newBuilder();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						// addHeader appends rather than replaces, so a name already on the request
						// is sent twice.
						requestBuilder.addHeader(header.getKey(), header.getValue());
					}
					Request request = requestBuilder.build();
					return chain.proceed(request);
				}
			});
		}
		OkHttpClient okHttpClient = client.build();
		final m0_2.b_2 builder = new m0_2.b_2()
				.b(baseUrl)
				.f(okHttpClient);

		if (hasXML) {
			builder.a(jk.a_2.f(new Persister(new AnnotationStrategy())));
		}
		builder.a(ik.a_2.g(new GsonBuilder().serializeNulls().create()));

		return builder.d();
	}

	/**
	 * Always passes an empty header map and hasXML false, so buildRetrofit adds no interceptor.
	 */
	public static m0_2 getRetrofit(Context context) {
		HashMap<String, String> map = new HashMap<>();
		PrefsManager prefsManager = PrefsManager.getInstance(context);

		return buildRetrofit(ApiConfig.baseUrl, map, false);
	}

	public interface CarBrandApi {
		@f_2("api/getCarBrands")
		@k_2({"Content-Type: application/json;charset=UTF-8"})
		d_2<ArrayList<CarBrands>> getCarBrands();
	}

	public interface CarTypeApi {
		@f_2("api/getCarTypes")
		@k_2({"Content-Type: application/json;charset=UTF-8"})
		d_2<ArrayList<CarTypes>> getCarTypes();
	}

	public interface CarApi {
		@k_2("Content-Type: application/json;charset=UTF-8")
		@f_2("api/getMyCars")
		d_2<ArrayList<Car>> getMyCars(@t_2("UserId") long userId);

		@k_2("Content-Type: application/json;charset=UTF-8")
		@o_2("api/addCar")
		d_2<ResponseBody> addCar(@a_2 Car car);
	}

	public interface TripApi {
		@f_2("api/getTrips")
		@k_2({"Content-Type: application/json;charset=UTF-8"})
		d_2<ArrayList<Trip>> getTrips();

		@k_2({"Content-Type: application/json;charset=UTF-8"})
		@o_2("api/addTrip")
		d_2<ResponseBody> addTrip(@a_2 Trip trip);
	}
}
