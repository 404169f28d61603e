/*
 * Wraps the app's remote calls and a few preference-backed caches behind one process-wide object,
 * obtained through getInstance or getInstanceForEnvironment. Many request methods read the static
 * environment when they run: for "VIVA" (any case) they use a timeout or shared client with the
 * stored app token, and otherwise a domain client with a bearer header from getAuthHeader. Methods
 * that return a Call only build it and leave execution to the caller. Methods that take a
 * ResultCallback2 run the request on a new thread and post exactly one of onResponse or onFailure
 * to a main-looper handler. The save, remove, store and flag helpers read a map from
 * AppPreferences, change it and write the whole map back.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.model.AddressDeleteFeedback;
import com.quadatro.viva.model.Branch;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.PaymentResponse;
import com.quadatro.viva.model.ServerConfiguration;
import com.quadatro.viva.model.Settings;
import com.quadatro.viva.objects.OrderItem;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class VivaRepository {

    /**
     * Shared by every caller in the process and compared to "VIVA" ignoring case. The workers read
     * it when they start running, not when the method is called. A change made through
     * getInstanceForEnvironment in between therefore reroutes a request that was already started.
     */
    public static String environment = "VIVA";
    /**
     * Holds the application context rather than the context passed in, so the singleton keeps no
     * Activity or Service alive.
     */
    public Context appContext;
    /**
     * Bound to the main looper of the construction context. Every ResultCallback2 call in this
     * class is posted through it, so callbacks run on the main thread.
     */
    public Handler mainHandler;
    public static final ArrayList pendingCallbacks = new ArrayList<>();
    /**
     * Marked volatile so that the unsynchronized first check in getInstance sees a fully built
     * object once another thread has published it.
     */
    public static volatile VivaRepository instance = null;

    /**
     * Rejects a null context before using it. The handler comes from the given context's main
     * looper, and only the application context is stored, so any context of the app gives the same
     * result.
     */
    public VivaRepository(Context context){
        if(context == null) throw new IllegalArgumentException("Context must not be null.");
        if(mainHandler == null) mainHandler = new Handler(context.getMainLooper());
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation. The outer check avoids taking the lock once the instance exists,
     * and the inner check stops two threads that both saw null from each building one. Only the
     * first caller's context is used; contexts passed later are ignored.
     */
    public static VivaRepository getInstance(Context context){
        if(instance == null)
            synchronized (VivaRepository.class){
                if(instance == null)
                    instance = new VivaRepository(context);
            }
        return instance;
    }

    /**
     * Sets the static environment first, even when the instance already exists. That switches
     * routing for every later request in the process. The instance itself is created exactly as in
     * getInstance.
     */
    public static VivaRepository getInstanceForEnvironment(Context context, String env){
        environment = env;
        if(instance == null)
            synchronized (VivaRepository.class){
                if(instance == null)
                    instance = new VivaRepository(context);
            }
        return instance;
    }

    /**
     * Used by the worker runnables below to reach this instance's main-thread handler.
     */
    public static Handler getHandler(VivaRepository repository){
        return repository.mainHandler;
    }

    public static String getEnvironment(){return environment;};

    /** A successful response's body as PaymentResponse, else null; the response is closed. */
    private static PaymentResponse readPaymentResponse(okhttp3.Response response) {
        PaymentResponse parsed = null;
        if(response.isSuccessful()){
            try{
                // The body string can be read only once. Any read or parse error is swallowed and
                // leaves parsed null, so the callers pass the HTTP code along with a null payload.
                parsed = (new Gson()).fromJson(response.body().string(), PaymentResponse.class);
            } catch (Exception e){ e.getMessage();}
        }
        // Closed on both paths, so the connection is released even when the body was never read,
        // as happens for a non-success status.
        response.close();
        return parsed;
    }


    /**
     * Builds the call without executing it. No token is passed here, unlike the donation and
     * campaign calls further down.
     */
    public Call getPaymentMethods(long campaignId){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        ApiClientFactory.NgoPaymentMethodApi api = retrofit.create(ApiClientFactory.NgoPaymentMethodApi.class);
        return api.getById(String.valueOf(campaignId));
    }
    /**
     * Builds the call but does not execute it; the campaign and currency ids are sent as text.
     */
    public Call getCampaignProducts(long campaignId,int currencyId){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.NgoCampaignProductApi api = retrofit.create(ApiClientFactory.NgoCampaignProductApi.class);
        // The last argument is fixed at "0"; the token comes from the stored app preferences.
        return api.getPage(token, String.valueOf(campaignId),String.valueOf(currencyId),String.valueOf(0));
    }

    /**
     * Runs on a new thread. It picks the client by environment, executes the call synchronously on
     * that thread and posts the result to the main thread. onResponse gets the status code and the
     * body list, or an empty list when the status is not successful. Any exception goes to
     * onFailure instead, including one raised while building a domain client for an unknown
     * environment.
     */
    public void getCategories(long partner, long user, ResultCallback2 callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = null;
                try{
                    String env = getEnvironment();
                    // For "VIVA" the shared client is keyed by partner. Elsewhere
                    // createDomainRetrofit builds a client for env, and if it throws, the catch
                    // below reports the error.
                    retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createSharedClientRetrofit(appContext, partner) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CatalogCategoryApi api = retrofit.create(ApiClientFactory.CatalogCategoryApi.class);
                    // Token and client must match. "VIVA" sends the stored app token; any other
                    // environment sends its "Bearer" header from getAuthHeader, which is an empty
                    // string when no token is stored.
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getItems(token, String.valueOf(partner), String.valueOf(user));
                    // This call blocks, but it runs on the worker thread, so the main thread is
                    // not held up while waiting for the server.
                    Response response = call.execute();
                    // The posted runnable captures the response, so the body is unwrapped and the
                    // callback is called on the main thread.
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();

    };
    /**
     * Same threading and callback rules as getCategories. The shared client is keyed by partner,
     * and the product type is sent as text.
     */
    public void getCategoryTypes(long partner,int product,ResultCallback2 callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = null;
                try{
                    String env = getEnvironment();
                    retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createSharedClientRetrofit(appContext, partner) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CategoryTypeApi api = retrofit.create(ApiClientFactory.CategoryTypeApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getItems(token, String.valueOf(partner), String.valueOf(product));
                    Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();


    }
    /**
     * Routed by environment like getCategories, except that "VIVA" uses the timeout client rather
     * than a shared client. The two ids are converted to text and every other filter is passed as
     * given. The arguments to submit are positional, so reordering them here changes which field
     * each value lands in.
     */
    public void searchCatalogProducts(final long mallId, final long countryId, final String highlightedCategoryType, final String categoryTypeId, final String keyword,
                           final String categoryId, final String partnerId, final String officer, final String priceFrom,
                           final String priceTo, final String latitude, final String longitude, final String maxDistance, final String currencyId,
                           final String region, final String page, final String pageSize, final ResultCallback2 callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    ApiClientFactory.CatalogProductsApi api = retrofit.create(ApiClientFactory.CatalogProductsApi.class);
                    Call call = api.submit(token, String.valueOf(mallId),String.valueOf(countryId),highlightedCategoryType,categoryTypeId,keyword,categoryId,partnerId,officer,priceFrom,priceTo,latitude,longitude,maxDistance,currencyId,region,page,pageSize);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    // Unlike getCategories, this method also prints the failure before handing it
                    // to onFailure.
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        };
        (new Thread(task)).start();
    }
    /**
     * Builds the settings call on the caller's thread without executing it. For an environment
     * other than "VIVA", if building the domain client fails, it falls back to the shared client
     * keyed by partner. That fallback stops the exception from reaching the caller, which matters
     * because this builder has no outer catch of its own.
     */
    public Call buildSettingsCall(long partner){
        Retrofit retrofit;
        String env = getEnvironment();
        if (env.equalsIgnoreCase("VIVA"))
            retrofit = ApiClientFactory.createSharedClientRetrofit(appContext, partner);
        else try {
            retrofit = ApiClientFactory.createDomainRetrofit(appContext, env);
        } catch (Exception error) {
            // unknown environment: fall back to the shared client
            retrofit = ApiClientFactory.createSharedClientRetrofit(appContext, partner);
        }

        ApiClientFactory.SettingsApi api = retrofit.create(ApiClientFactory.SettingsApi.class);
        String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
        return api.getSettings(token, String.valueOf(partner));
    }

   /**
    * Waits delay milliseconds on the worker, then requests the partner countries. It always uses
    * the timeout client and the app token, whatever the environment. An interrupt during the sleep
    * reaches onFailure and no request is made. A delay of 0 returns at once; a negative delay
    * makes Thread.sleep throw IllegalArgumentException, which is also reported through onFailure.
    */
   public void fetchDelayed(final int delay, ResultCallback2 callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(delay);
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
                    ApiClientFactory.PartnerCountryApi api = retrofit.create(ApiClientFactory.PartnerCountryApi.class);
                    Call call = api.getCountries(AppPreferences.get(appContext).getToken());
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Built but not executed. The second argument is fixed at "0" and phone is passed through;
     * applyDefaultCurrency executes this call on its own worker.
     */
    public Call getCurrencyList(String phone){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.CatalogCurrencyApi api = retrofit.create(ApiClientFactory.CatalogCurrencyApi.class);
        return api.getCurrencies(token, "0", phone);
    }
    /**
     * Built but not executed, using the timeout client and the app token; the id is sent as given.
     */
    public Call getDonation(String id){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.NgoDonationApi api = retrofit.create(ApiClientFactory.NgoDonationApi.class);
        return api.getDonation(token,id);
    }
    /**
     * Partner is sent as text and the last argument is fixed at "1"; the call is built but not
     * executed.
     */
    public Call getDonations(long partner){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.NgoDonationApi api = retrofit.create(ApiClientFactory.NgoDonationApi.class);
        return api.getDonations(token,String.valueOf(partner),String.valueOf(1));

    }
    /**
     * Looks up env in the stored environment map, then method in that environment's map, and
     * returns the first element of the list stored there. A missing map or environment throws
     * "Environment not Found"; a missing method key throws "Tag not Found". An empty list makes
     * get(0) throw IndexOutOfBoundsException. The int method is boxed to an Integer for the key
     * lookup.
     */
    public ServerConfiguration.EndPoint getEndPoint(String env, int method)throws Exception{
        LinkedTreeMap envs =  AppPreferences.get(appContext).getEnvironments();
        if(envs != null){
            if(envs.containsKey(env)){
                LinkedTreeMap endPointMap = (LinkedTreeMap) envs.get(env);
                if (endPointMap != null && endPointMap.containsKey(method)){
                    return (ServerConfiguration.EndPoint) ((ArrayList) endPointMap.get(method)).get(0);
                } else throw new Exception("Tag not Found");
            } else throw new Exception("Environment not Found");
        } else throw new Exception("Environment not Found");
    }
    /**
     * Returns the stored token for env with "Bearer " in front, or an empty string when there is
     * no token map or no entry for env. The key match is exact, unlike the case-insensitive "VIVA"
     * checks. Example: a map holding "SHOP" with token t gives "Bearer t" for "SHOP" but an empty
     * string for "shop".
     */
    public String getAuthHeader(String env){
        LinkedTreeMap tokens = AppPreferences.get(appContext).getAuthTokens();
        return tokens != null && tokens.containsKey(env) ? "Bearer " + (String) tokens.get(env) : "";


    }
    /**
     * Always uses the timeout client and the app token. Threading and callback rules match
     * getCategories, and failures are also printed.
     */
    public void getHighlightedCategoryTypes(ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
                    String token = AppPreferences.get(appContext).getToken();
                    ApiClientFactory.HighlightedCategoryTypeApi api = retrofit.create(ApiClientFactory.HighlightedCategoryTypeApi.class);
                    Call call = api.getHighlightedTypes(token);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(), items);
                        }
                    });
                } catch (final Exception error) {
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds, without executing, a call on the device client created with 40; the last argument is
     * fixed at "1". Any exception while building is printed and turned into a null return, so
     * callers must check for null before executing.
     */
    public Call requestPayment(String user, int account){
        try {
            Retrofit retrofit = ApiClientFactory.createDeviceRetrofit(40);
            ApiClientFactory.JawalPaymentApi api = retrofit.create(ApiClientFactory.JawalPaymentApi.class);
            return api.requestPayment(AppPreferences.get(appContext).getToken(), user, account, "1");
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Same client, fixed "1" and null-on-error rule as requestPayment. The request body is passed
     * as given.
     */
    public Call uploadPayment(RequestBody user){
        try {
            Retrofit retrofit = ApiClientFactory.createDeviceRetrofit(40);
            ApiClientFactory.JawalPaymentApi api = retrofit.create(ApiClientFactory.JawalPaymentApi.class);
            return api.uploadPayment(AppPreferences.get(appContext).getToken(), user, "1");
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Built but not executed, using the timeout client and the app token with no other argument.
     */
    public Call getNgoCampaigns(){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.NgoCampaignApi api = retrofit.create(ApiClientFactory.NgoCampaignApi.class);
        return api.getCampaigns(token);
    }
    /**
     * Uses the app client, and no token is passed. The call is built but not executed.
     */
    public Call getAppConfig(){
        Retrofit retrofit = ApiClientFactory.createAppRetrofit(appContext);
        ApiClientFactory.PreupgradeApi api = retrofit.create(ApiClientFactory.PreupgradeApi.class);
        return api.getConfig();
    }
    /**
     * Always uses the shared client keyed by the country and the app token, regardless of
     * environment. The store id is read when the worker runs, not when the method is called.
     */
    public void searchPartners(String senderPassword, String password, long countryId, String casaId, String townId, String categoryId, String subCategoryId, String mobileNumber, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Retrofit retrofit = ApiClientFactory.createSharedClientRetrofit(appContext, countryId);
                    String token = AppPreferences.get(appContext).getToken();
                    ApiClientFactory.PartnerSearchApi api = retrofit.create(ApiClientFactory.PartnerSearchApi.class);
                    // The second argument is fixed at 0, and each filter string is passed as
                    // given. countryId is used twice: for the shared client's key and, as text, in
                    // the request.
                    Call call = api.submit(token, 0, ClipboardUtils.getStoreId(appContext), senderPassword, password, String.valueOf(countryId), casaId, townId, categoryId, subCategoryId, mobileNumber);

                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Executes buildSettingsCall on the worker, so its routing and fallback apply and the client
     * is built off the main thread. onResponse gets the Settings body on success or null
     * otherwise; exceptions go to onFailure.
     */
    public void loadSettings(long partner, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Call call = buildSettingsCall(partner);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            Settings settings = response.isSuccessful() ? (Settings) response.body() : null;
                            callback.onResponse(response.code(),settings);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * user and currencyId are sent as text with the app token; the call is built but not executed.
     */
    public Call getPaymentGateways(long user, long currencyId){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.PartnerBranchPreviewApi api = retrofit.create(ApiClientFactory.PartnerBranchPreviewApi.class);
        return api.getPaymentGateways(token, String.valueOf(user),String.valueOf(currencyId));
    }

    /**
     * Routed like searchCatalogProducts: the timeout client and app token for "VIVA", a domain
     * client and bearer header otherwise. The arguments to submit are positional: the two ids are
     * converted to text and the rest are passed as given. The result list is empty on an
     * unsuccessful status.
     */
    public void searchCatalogPartners(long mallId, long countryId, String highlightedCategoryType, String regionId, String categoryTypeId, String categoryId, String keyword, String priceFrom, String priceTo, String latitude, String longitude, String maxDistance, String page, String pageSize, ResultCallback2 callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    ApiClientFactory.CatalogPartnerApi api = retrofit.create(ApiClientFactory.CatalogPartnerApi.class);
                    Call call = api.submit(token, String.valueOf(mallId),String.valueOf(countryId),highlightedCategoryType,regionId,categoryTypeId,categoryId,keyword,priceFrom,priceTo,latitude,longitude,maxDistance,page,pageSize);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        };
        (new Thread(task)).start();
    }

    /**
     * Built but not executed; walletId is sent as text with the app token.
     */
    public Call getConsumeStores(long walletId){
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.NgoPaymentGatewayApi api = retrofit.create(ApiClientFactory.NgoPaymentGatewayApi.class);
        return api.getConsumeStores(token, String.valueOf(walletId));
    }

    /**
     * Same routing as searchCatalogPartners, with partnerId sent as an extra text field after countryId.
     */
    public void searchSubPartners(final long mallId, final long countryId, final long partnerId, final String highlightedCategoryType, final String regionId, final String categoryTypeId, final String categoryId, final String keyword, final String priceFrom, final String priceTo, final String latitude, final String longitude, final String maxDistance, final ResultCallback2 callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    ApiClientFactory.SubPartnerApi api = retrofit.create(ApiClientFactory.SubPartnerApi.class);
                    Call call = api.submit(token, String.valueOf(mallId),String.valueOf(countryId),String.valueOf(partnerId),highlightedCategoryType,regionId,categoryTypeId,categoryId,keyword,priceFrom,priceTo,latitude,longitude,maxDistance);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(), items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        };
        (new Thread(task)).start();
    }

    /**
     * Same routing as searchCatalogPartners. The result arrives as a list, which is empty on an
     * unsuccessful response.
     */
    public void getProductDetails(long mallId, long countryId, String currencyId, String productId, String quantity, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    ApiClientFactory.ProductDetailsApi api = retrofit.create(ApiClientFactory.ProductDetailsApi.class);
                    // currencyId, productId and quantity are already text and are sent unchanged
                    // after the two converted ids.
                    Call call = api.getDetails(token, String.valueOf(mallId),String.valueOf(countryId),currencyId,productId,quantity);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * For "VIVA" the shared client is keyed by the country, not by the product; only the product
     * goes into the request.
     */
    public void getProductSpecs(long countryId,long productId,ResultCallback2 callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = null;
                try{
                    ApiClientFactory.PartnerBranchSearchApi api;
                    String env = getEnvironment();
                    retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createSharedClientRetrofit(appContext, countryId) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    api = retrofit.create(ApiClientFactory.PartnerBranchSearchApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getProductSpecs(token, String.valueOf(productId));
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();


    }
    /**
     * Same routing as getProductSpecs: the shared client is keyed by the country.
     */
    public void getSpecsCombinations(long countryId,long productId,ResultCallback2 callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = null;
                try{
                    ApiClientFactory.PartnerBranchSearchApi api;
                    String env = getEnvironment();
                    retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createSharedClientRetrofit(appContext, countryId) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    api = retrofit.create(ApiClientFactory.PartnerBranchSearchApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.querySpecsCombinations(token, String.valueOf(productId));
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();


    }
    /**
     * Fire-and-forget, with no callback. Fetches the wallet accounts of env with the app token
     * over the timeout client and passes the body (null when the status is unsuccessful) to
     * saveWallets, then marks env as loaded. markAsLoaded also runs after an unsuccessful status,
     * but not after an exception, which is only printed. So only the exception path leaves
     * loadIfNotLoaded free to try again.
     */
    public void loadAndCache(final String env){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = AppPreferences.get(appContext).getToken();
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
                    ApiClientFactory.WalletApi api = retrofit.create(ApiClientFactory.WalletApi.class);
                    Call call = api.getAccounts(token, "", env);
                    Response response = call.execute();
                    // On an unsuccessful status, null is saved rather than an empty list.
                    ArrayList wallets = response.isSuccessful() ? (ArrayList) response.body() : null;
                    VivaAppManager.getInstance(appContext).saveWallets(wallets, true);
                    markAsLoaded(env);

                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Never returns null. A missing product map, a missing id and a null entry all give a new
     * empty list, and that list is not stored; use saveProduct to persist a change.
     */
    public ArrayList getCachedProducts(String id){
        LinkedTreeMap map = AppPreferences.get(appContext).getProductMap();
        ArrayList accountProducts = map != null && map.containsKey(id) ? (ArrayList) map.get(id) : null;
        if(accountProducts == null) accountProducts = new ArrayList();
        return accountProducts;
    }
    /**
     * Routed by environment like the other address calls. For "VIVA" the user id comes from the
     * current account. Otherwise it comes from getStoredAccount, which gives -1 when no account
     * was stored, so the request then carries "-1".
     */
    public void getShippingAddresses(final long countryId,ResultCallback2 callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    final ApiClientFactory.CatalogAddressApi api = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext).create(ApiClientFactory.CatalogAddressApi.class) : ApiClientFactory.createDomainRetrofit(appContext, env).create(ApiClientFactory.CatalogAddressApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    long user = env.equalsIgnoreCase("VIVA") ? AppPreferences.getCurrentAccountId(appContext) : getInstance(appContext).getStoredAccount(env);
                    Call call = api.getShippingAddresses(token,String.valueOf(countryId),String.valueOf(user));
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Always uses the timeout client and the app token. All seven values are sent as given, in
     * this order.
     */
    public Call getShippingQuotes(String productId, String quantity, String addressId, String currencyId, String amount, String name, String type) {
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.ShippingRateApi api = retrofit.create(ApiClientFactory.ShippingRateApi.class);
        return api.submit(token, productId,quantity,addressId,currencyId,amount,name,type);
    }
    /**
     * Does nothing for "VIVA". For an environment listed in the stored environment map, it asks
     * VivaAppManager to refresh the server token only when getAuthHeader gives an empty string. An
     * unknown environment, or no map at all, triggers loadServerServices instead. A known
     * environment that already has a token causes no work.
     */
    public void registerEnvironment(final String env){
        if(env.equalsIgnoreCase("VIVA")) return;
        LinkedTreeMap envs =  AppPreferences.get(appContext).getEnvironments();
        if(envs != null && envs.containsKey(env)) {
            String authToken = getAuthHeader(env);
            if (TextUtils.isEmpty(authToken)) VivaAppManager.getInstance(appContext).refreshServerToken(env);
        }  else {
            VivaAppManager.getInstance(appContext).loadServerServices(env);
        }

    }
    /**
     * Returns -1 when the map or the entry is missing, and callers such as getShippingAddresses
     * and initiatePayment send that value on unchanged. A stored entry is cast to Long before
     * unboxing.
     */
    public long getStoredAccount(String env){
        LinkedTreeMap accounts = AppPreferences.get(appContext).getDefaultAccounts();
        return accounts != null && accounts.containsKey(env) ? (Long) accounts.get(env) : -1L;
    }
    /**
     * Does nothing for "VIVA", which markAsLoaded never flags. Starts loadAndCache when env has no
     * flag or a false flag. Once loadAndCache has saved a true flag, later calls do nothing.
     */
    public void loadIfNotLoaded(final String env){
        if(env.equalsIgnoreCase("VIVA")) return;
        LinkedTreeMap flags = AppPreferences.get(appContext).getFlagMap();
        if(!flags.containsKey(env) || !(Boolean) flags.get(env)) loadAndCache(env);
    }
    /**
     * Always uses the timeout client; the second argument is fixed at "180".
     */
    public Call getWalletBalances() {
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.WalletBalanceApi api = retrofit.create(ApiClientFactory.WalletBalanceApi.class);
        return api.getWalletBalances(token, String.valueOf(180));
    }
    /**
     * Routed by environment. onResponse gets the AddressDeleteFeedback body on success or null
     * otherwise. Only the server is asked; the cached address map is not touched here, and
     * removeAddressFromList handles that.
     */
    public void deleteAddress(long account, String branch, String reason, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CatalogAddressApi api = retrofit.create(ApiClientFactory.CatalogAddressApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.delete(token, String.valueOf(account),branch,reason);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            AddressDeleteFeedback response1 = response.isSuccessful() ? (AddressDeleteFeedback) response.body() : null;
                            callback.onResponse(response.code(),response1);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the call but does not execute it. currencyId and amount are passed through unchanged.
     */
    public Call getPaymentWallets(long account,String currencyId,String amount) {
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.WalletBalanceApi api = retrofit.create(ApiClientFactory.WalletBalanceApi.class);
        return api.getPaymentWallets(token, String.valueOf(account),currencyId,amount);
    }

    /**
     * Routed by environment like searchCatalogPartners; id is sent as text along with the url.
     */
    public void updateAddress(long id, String url, final ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CatalogAddressApi api = retrofit.create(ApiClientFactory.CatalogAddressApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.update(token, String.valueOf(id),url);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same request as the overload above, but with the account argument fixed at "180" instead of
     * a caller-given id.
     */
    public Call getPaymentWallets(String currencyId,String amount) {
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.WalletBalanceApi api = retrofit.create(ApiClientFactory.WalletBalanceApi.class);
        return api.getPaymentWallets(token, String.valueOf(180),currencyId,amount);
    }

    /**
     * Calls the billing service directly with OkHttp rather than Retrofit. The query holds the
     * service name, a fixed device value, the stored mobile and serial, the amount and the
     * reference. A fresh client runs the GET on the worker. onResponse gets the HTTP code and the
     * parsed PaymentResponse, which is null on a non-success status or an unreadable body; network
     * errors and timeouts go to onFailure.
     */
    public void createBill(String reference,String amount, final ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // appendQueryParameter encodes each value, so characters such as spaces or &
                    // in the amount or reference cannot break the query string.
                    Uri uri = Uri.parse("https://bill-gateway.example/PaymentService.aspx?").buildUpon()
                            .appendQueryParameter("srv", "CreateBill")
                            .appendQueryParameter("device", String.valueOf(17))
                            .appendQueryParameter("mobile", AppPreferences.getMobile(appContext))
                            .appendQueryParameter("amt", amount)
                            .appendQueryParameter("serial", AppPreferences.getSerial(appContext))
                            .appendQueryParameter("vref", reference)
                            .build();
                    String url = uri.toString();
                    Request.Builder builder = new Request.Builder();
                    builder.url(url).get();
                    Request request = builder.build();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // A new client for each request. Connect and read each get 15 seconds, and a
                    // timeout raises an IOException that the catch below reports.
                    OkHttpClient client = clientBuilder.connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    okhttp3.Response response = client.newCall(request).execute();
                    // readPaymentResponse closes the response, and afterwards only code() is used,
                    // which stays available after close.
                    final PaymentResponse paymentResponse = readPaymentResponse(response);
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response.code(),paymentResponse);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Fire-and-forget, with no callback. Executes getCurrencyList with env as its phone argument,
     * then saves the first currency whose Default flag is set. If no currency is flagged, the list
     * is empty, or the call fails or has no body, nothing is saved; errors are only printed.
     */
    public void applyDefaultCurrency(final String env) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Call call = getCurrencyList(env);
                    Response response = call.execute();
                    // A null body counts as no data even when the status is successful.
                    if(response.isSuccessful() && response.body() != null){
                        ArrayList currencyList = (ArrayList) response.body();
                        if(currencyList.size() > 0){
                            for (Object item : currencyList){
                                Currency currency = (Currency) item;
                                // break keeps only the first default when more than one currency
                                // is flagged.
                                if(currency.Default) {
                                    AppPreferences.get(appContext).saveDefaultCurrency(currency);
                                    break;
                                }
                            }
                        }

                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Works like createBill but calls the payment service, with 30-second timeouts. The account id
     * is read on the worker from getStoredAccount for the current environment, so it is -1 when
     * none is stored. amount is already a String, so String.valueOf only turns a null into the
     * text "null".
     */
    public void initiatePayment(final String mobile,final String reference,final String amount, final ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    long accountId = getInstance(appContext).getStoredAccount(getEnvironment());
                    Uri uri = Uri.parse("https://payment-service.example/PaymentService.aspx?").buildUpon()
                            .appendQueryParameter("srv","InitiatePayment")
                            .appendQueryParameter("device",String.valueOf(17))
                            .appendQueryParameter("user",mobile)
                            .appendQueryParameter("acc",String.valueOf(accountId))
                            .appendQueryParameter("amt",String.valueOf(amount))
                            .appendQueryParameter("serial",AppPreferences.getSerial(appContext))
                            .appendQueryParameter("vref",reference)
                            .build();
                    String url = uri.toString();
                    Request.Builder builder = new Request.Builder();
                    builder.url(url).get();
                    Request request = builder.build();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // Each timeout is 30 seconds here, twice the 15 seconds used by createBill.
                    OkHttpClient client = clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                    okhttp3.Response response = client.newCall(request).execute();

                    final PaymentResponse paymentResponse = readPaymentResponse(response);
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response.code(),paymentResponse);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Skips "VIVA", so it never gets a flag. Creates the flag map on first use, sets env to true
     * and writes the whole map back; loadIfNotLoaded reads these flags.
     */
    public void markAsLoaded(String env){
        if(env.equalsIgnoreCase("VIVA")) return;
        LinkedTreeMap flags = AppPreferences.get(appContext).getFlagMap();
        if(flags == null) flags = new LinkedTreeMap();
        flags.put(env,true);
        AppPreferences.get(appContext).saveFlagMap(flags);
    }
    /**
     * Replaces any earlier account for env and writes the whole map back; getStoredAccount reads
     * this map.
     */
    public void storeAccount(String env,long account){
        final LinkedTreeMap accounts = AppPreferences.get(appContext).getDefaultAccounts();
        accounts.put(env,account);
        AppPreferences.get(appContext).saveDefaultAccounts(accounts);
    }


    /**
     * Each asynchronous method here that takes this callback posts exactly one of its two methods
     * to the main thread per call: onResponse with the HTTP status and a typed result, or
     * onFailure with the exception thrown on the worker. A non-success status still arrives
     * through onResponse, with an empty list or null.
     */
    public interface ResultCallback2<T>{
        void onResponse(int returnCode, T response);

        void onFailure(Exception error);
    }

    /**
     * Deletes the first cached address for env whose id matches contract's and saves the map.
     * Nothing is written when env has no list, the list is empty or no id matches. Only the first
     * match is removed, so a second entry with the same id stays.
     */
    public void removeAddressFromList(String env, OrderItem contract) {
        LinkedTreeMap addresses = AppPreferences.get(appContext).getAddressMap();
        ArrayList<OrderItem> addressList = addresses != null && addresses.containsKey(env) ? (ArrayList<OrderItem>) addresses.get(env) : null;
        if(addressList == null || addressList.size() <= 0) return;
        int index = -1;
        for(int i = 0; i < addressList.size(); i++){
            if(addressList.get(i).getId() == contract.getId()){
                index = i;
                break;
            }
        }
        if(index != -1) {
            addressList.remove(index);
            // The list is put back before saving. saveAddressMap receives the whole map, so every
            // other environment's list is written again unchanged.
            addresses.put(env,addressList);
            AppPreferences.get(appContext).saveAddressMap(addresses);
        }
    }

    /**
     * Same lookup and removal as removeAddressFromList, but on the product map that
     * getCachedProducts and saveProduct use; the locals keep the address names.
     */
    public void removeProduct(String env, OrderItem contract) {
        LinkedTreeMap addresses = AppPreferences.get(appContext).getProductMap();
        ArrayList<OrderItem> addressList = addresses != null && addresses.containsKey(env) ? (ArrayList<OrderItem>) addresses.get(env) : null;
        if(addressList == null || addressList.size() <= 0) return;
        int index = -1;
        for(int i = 0; i < addressList.size(); i++){
            if(addressList.get(i).getId() == contract.getId()){
                index = i;
                break;
            }
        }
        if(index != -1) {
            addressList.remove(index);
            addresses.put(env,addressList);
            AppPreferences.get(appContext).saveProductMap(addresses);
        }
    }

    /**
     * Upserts by id: it replaces the first entry with the same id or appends contract. A missing
     * or empty list is replaced by a new one holding only contract, and a missing map is created,
     * so the map is always written. Example: with cached ids [3, 5], saving id 5 replaces the
     * second entry, while saving id 7 gives [3, 5, 7].
     */
    public void saveAddress(String env, OrderItem contract) {
        LinkedTreeMap addresses = AppPreferences.get(appContext).getAddressMap();
        ArrayList<OrderItem> addressList = addresses != null && addresses.containsKey(env) ? (ArrayList<OrderItem>) addresses.get(env) : null;
        if(addressList == null || addressList.size() == 0){
            addressList = new ArrayList<>();
            addressList.add(contract);
        } else {
            int index = -1;
            for(int i = 0; i < addressList.size(); i++){
                if(addressList.get(i).getId() == contract.getId()){
                    index = i;
                    break;
                }
            }
            if(index == -1) addressList.add(contract);
            else addressList.set(index,contract);
        }
        // Needed only when there was no map at all; in that case a fresh list was already built
        // above.
        if(addresses == null) addresses = new LinkedTreeMap();
        addresses.put(env,addressList);
        AppPreferences.get(appContext).saveAddressMap(addresses);
    }
    /**
     * Same upsert as saveAddress, but on the product map that getCachedProducts and removeProduct
     * read.
     */
    public void saveProduct(String env, OrderItem contract) {
        LinkedTreeMap addresses = AppPreferences.get(appContext).getProductMap();
        ArrayList<OrderItem> addressList = addresses != null && addresses.containsKey(env) ? (ArrayList<OrderItem>) addresses.get(env) : null;
        if(addressList == null || addressList.size() == 0){
            addressList = new ArrayList<>();
            addressList.add(contract);
        } else {
            int index = -1;
            for(int i = 0; i < addressList.size(); i++){
                if(addressList.get(i).getId() == contract.getId()){
                    index = i;
                    break;
                }
            }
            if(index == -1) addressList.add(contract);
            else addressList.set(index,contract);
        }
        if(addresses == null) addresses = new LinkedTreeMap();
        addresses.put(env,addressList);
        AppPreferences.get(appContext).saveProductMap(addresses);
    }

    /**
     * Routed by environment. The cities are filtered by country, and an unsuccessful response yields
     * an empty list.
     */
    public void getCitiesOfCountry(String countryId, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CatalogAddressApi api = retrofit.create(ApiClientFactory.CatalogAddressApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getCities(token,countryId);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Routed by environment. It fetches every address for the token, with no filter argument, and
     * returns an empty list on an unsuccessful status.
     */
    public void getAddressList(ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CatalogAddressApi api = retrofit.create(ApiClientFactory.CatalogAddressApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getAllAddresses(token);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(), items);
                        }
                    });
                } catch (final Exception error) {
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Routed by environment. The country and city ids are sent as given.
     */
    public void getTownsOf(String countryId, String cityId, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.CatalogAddressApi api = retrofit.create(ApiClientFactory.CatalogAddressApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getTowns(token, countryId,cityId);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Always uses the timeout client and the app token, whatever the environment. The last
     * argument is fixed at "0", and the two ids are sent as given.
     */
    public void getCitiesOfState(String countryId, String stateId, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
                    ApiClientFactory.ShippingAddressApi api = retrofit.create(ApiClientFactory.ShippingAddressApi.class);
                    String token = AppPreferences.get(appContext).getToken();
                    Call call = api.getCities(token, countryId, stateId, "0");
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Same fixed client, app token and trailing "0" as getCitiesOfState, with no filter argument.
     */
    public void getRegions(ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
                    ApiClientFactory.ShippingAddressApi api = retrofit.create(ApiClientFactory.ShippingAddressApi.class);
                    String token = AppPreferences.get(appContext).getToken();
                    Call call = api.getRegions(token, "0");
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same fixed client, app token and trailing "0" as getCitiesOfState, filtered only by the
     * country id.
     */
    public void getStatesOf(String countryId, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
                    ApiClientFactory.ShippingAddressApi api = retrofit.create(ApiClientFactory.ShippingAddressApi.class);
                    String token = AppPreferences.get(appContext).getToken();
                    Call call = api.getStates(token, countryId, "0");
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    error.printStackTrace();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Never returns null, like getCachedProducts. A missing map or entry gives a new empty list
     * that is not stored.
     */
    public ArrayList<OrderItem> getCachedAddresses(String env) {
        LinkedTreeMap map = AppPreferences.get(appContext).getAddressMap();
        ArrayList<OrderItem> accountAddresses = map != null && map.containsKey(env) ? (ArrayList<OrderItem>) map.get(env) : null;
        if(accountAddresses == null) accountAddresses = new ArrayList<OrderItem>();
        return accountAddresses;
    }

    /**
     * Routed by environment. user is sent as text and city and branch as given; onResponse gets
     * the Branch body on success or null otherwise.
     */
    public void getBranch(long user, String city, String branch, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = (env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env));
                    ApiClientFactory.BranchDetailsApi api = retrofit.create(ApiClientFactory.BranchDetailsApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.getBranch(token, String.valueOf(user),city,branch);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            Branch branch1 = response.isSuccessful() ? (Branch) response.body() : null;
                            callback.onResponse(response.code(),branch1);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Always uses the shared client keyed by the country and the app token.
     */
    public void getPartnerBranches(long countryId, String name, String address, String partnerId, String image, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The shared client is keyed by countryId, but countryId itself is not sent in
                    // the request; the store id and the fixed 0 are.
                    Retrofit retrofit = ApiClientFactory.createSharedClientRetrofit(appContext, countryId);
                    ApiClientFactory.FeedbackApi api = retrofit.create(ApiClientFactory.FeedbackApi.class);
                    String token = AppPreferences.get(appContext).getToken();
                    // Concatenating with "" sends a null partnerId as the text "null".
                    Call call = api.getPartnerBranches(token, 0, ClipboardUtils.getStoreId(appContext), name, address, "" + partnerId, image);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * accepted is passed as a boolean, while countryId is sent as text.
     */
    public void getBranchPreviews(long countryId, String partnerId, boolean accepted, ResultCallback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String env = getEnvironment();
                    Retrofit retrofit = env.equalsIgnoreCase("VIVA") ? ApiClientFactory.createTimeoutRetrofit(appContext) : ApiClientFactory.createDomainRetrofit(appContext, env);
                    ApiClientFactory.ProductSpecsApi api = retrofit.create(ApiClientFactory.ProductSpecsApi.class);
                    String token = env.equalsIgnoreCase("VIVA") ? AppPreferences.get(appContext).getToken() : getAuthHeader(env);
                    Call call = api.updateStatus(token, String.valueOf(countryId), partnerId, accepted);
                    final Response response = call.execute();
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList items = response.isSuccessful() ? (ArrayList) response.body() : new ArrayList();
                            callback.onResponse(response.code(),items);
                        }
                    });
                } catch (final Exception error){
                    getHandler(VivaRepository.this).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Built but not executed; campaignId is sent as text with the app token.
     */
    public Call getCampaignCurrencies(final long campaignId) {
        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(appContext);
        String token = AppPreferences.get(appContext).getToken();
        ApiClientFactory.NgoCampaignCurrencyApi api = retrofit.create(ApiClientFactory.NgoCampaignCurrencyApi.class);
        return api.getCampaignCurrencies(token, String.valueOf(campaignId));
    }

    /**
     * Four modes, declared in this order.
     */
    public enum ListMode {
        Start,
        Search,
        LoadMore,
        Refresh;

        /**
         * Returns a new array on each call, holding the four constants in declaration order, the
         * same content as values().
         */
        public static ListMode[] getAll(){
            return new ListMode[]{ListMode.Start,ListMode.Search,ListMode.LoadMore,ListMode.Refresh};
        }
    }
}
