package app.carpooling;

/**
 * ApiClient.getRetrofit builds every client from this one base URL.
 */
public abstract class ApiConfig {
	public static final String baseUrl = "https://carpool-api.example/";
}
