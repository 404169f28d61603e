package app.carpooling;

/**
 * ApiClient.getRetrofit builds every client from this one base URL; the start or a test may point
 * it at another server before the first call.
 */
public abstract class ApiConfig {
	public static String baseUrl = "https://carpool-api.example/";
}
