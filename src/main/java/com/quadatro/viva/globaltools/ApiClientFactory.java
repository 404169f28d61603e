package com.quadatro.viva.globaltools;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.model.ServerConfiguration;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import com.quadatro.viva.activities.services.eservices.EServicesModel.CountryFromAPI;
import com.quadatro.viva.activities.services.eservices.EServicesModel;
import com.quadatro.viva.model.AccountTransactionOther;
import com.quadatro.viva.model.AccountTransactionTransfer;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.AddressDeleteFeedback;
import com.quadatro.viva.model.AppConfig;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.model.Branch;
import com.quadatro.viva.model.BranchPhoto;
import com.quadatro.viva.model.BranchPreview;
import com.quadatro.viva.model.Campaign;
import com.quadatro.viva.model.CampaignCurrency;
import com.quadatro.viva.model.CampaignProduct;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.Category;
import com.quadatro.viva.model.CategoryType;
import com.quadatro.viva.model.ChatContact;
import com.quadatro.viva.model.ClientSettings;
import com.quadatro.viva.model.ConsumeStore;
import com.quadatro.viva.model.Coupon;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.Donation;
import com.quadatro.viva.model.EGovCountry;
import com.quadatro.viva.model.EGovMinistry;
import com.quadatro.viva.model.Event;
import com.quadatro.viva.model.Feature;
import com.quadatro.viva.model.Fees;
import com.quadatro.viva.model.HighlightedCategoryType;
import com.quadatro.viva.model.JawalPayment;
import com.quadatro.viva.model.MessageStatus.MessageStatusDirect;
import com.quadatro.viva.model.MessageStatus;
import com.quadatro.viva.model.MoneyTransferSolution.ReturnedSubmission;
import com.quadatro.viva.model.MoneyTransferSolution;
import com.quadatro.viva.model.OrderDetails;
import com.quadatro.viva.model.Partner;
import com.quadatro.viva.model.PartnerBranch;
import com.quadatro.viva.model.PartnerCasa;
import com.quadatro.viva.model.PartnerCategory;
import com.quadatro.viva.model.PartnerCountry;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.model.PartnerSubCategory;
import com.quadatro.viva.model.PaymentGateway;
import com.quadatro.viva.model.PaymentMethod;
import com.quadatro.viva.model.PreviewPartner;
import com.quadatro.viva.model.ProductDetails;
import com.quadatro.viva.model.ProductSpecs;
import com.quadatro.viva.model.ProductSpecsCombination;
import com.quadatro.viva.model.ProfilePictureHistory;
import com.quadatro.viva.model.Rate;
import com.quadatro.viva.model.Settings;
import com.quadatro.viva.model.ShippingAddres;
import com.quadatro.viva.model.ShippingCompany;
import com.quadatro.viva.model.TransactionRow;
import com.quadatro.viva.model.Username;
import com.quadatro.viva.model.VCoupon;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.model.ZalbeTia;

/**
 * Builds the Retrofit clients of the app on the shared OkHttp client of QuadatroApplication and
 * declares the REST interfaces used with them. Base URLs are the server domains that the
 * application resolves from the session (with the GiphyConfig defaults as fallback).
 */
public class ApiClientFactory {

    private final Retrofit retrofit;

    /**
     * Paths that ApiClient declares as well, so that both name the same endpoint.
     */
    public static final String PATH_CATALOG_ORDER_GET_ORDER_DETAILS = "api/catalogOrder/getOrderDetails";
    public static final String PATH_PARTNER_BRANCH_SEARCH_GET_BRANCHES = "api/partnerBranchSearch/getBranches";
    public static final String PATH_PARTNER_CASA_GET_CASAS = "api/partnerCasa/getCasas";
    public static final String PATH_PARTNER_CATEGORY_GET_NEARBY_CATEGORIES = "api/partnerCategory/getNearbyCategories";
    public static final String PATH_PARTNER_CATEGORY_SEARCH_GET_CATEGORIES = "api/partnerCategorySearch/getCategories";
    public static final String PATH_PARTNER_COUNTRY_GET_COUNTRIES = "api/partnerCountry/getCountries";
    public static final String PATH_PARTNER_SUB_CATEGORY_GET_SUB_CATEGORIES = "api/partnerSubCategory/getSubCategories";
    public static final String PATH_USER_GET_USER = "api/user/getUser";

    private ApiClientFactory(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * A factory bound to the session client; create gives the service interfaces on it.
     */
    public static ApiClientFactory getInstance(Context context) {
        return new ApiClientFactory(createSessionRetrofit(context));
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * The shared client of the application; a plain client until the application has built it.
     */
    static OkHttpClient sharedClient() {
        OkHttpClient client = QuadatroApplication.client;
        return client != null ? client : new OkHttpClient();
    }

    static OkHttpClient timedClient(int seconds) {
        return sharedClient().newBuilder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    static Retrofit build(String baseUrl, OkHttpClient client) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }

    static QuadatroApplication app() {
        return QuadatroApplication.getInstance();
    }

    /**
     * Primary domain, shared client.
     */
    public static Retrofit createDefaultRetrofit() {
        return build(app().getPrimaryDomain(), sharedClient());
    }

    public static Retrofit createClient(Context context) {
        return build(app().getPrimaryDomain(), sharedClient());
    }

    /**
     * Primary domain; the shared client already carries the session token.
     */
    public static Retrofit createSessionRetrofit(Context context) {
        return build(app().getPrimaryDomain(), sharedClient());
    }

    public static Retrofit createAppRetrofit(Context context) {
        return build(app().getPrimaryDomain(), sharedClient());
    }

    /**
     * Secondary domain (partners, catalog and shop) with a 60 s timeout.
     */
    public static Retrofit createTimeoutRetrofit(Context context) {
        return build(app().getSecondaryDomain(), timedClient(60));
    }

    public static Retrofit createSecondaryRetrofit() {
        return build(app().getSecondaryDomain(), sharedClient());
    }

    /**
     * The domain stored for the partner or account id, else the secondary domain.
     */
    public static Retrofit createSharedClientRetrofit(Context context, long id) {
        return build(app().getDomainFor(id), sharedClient());
    }

    public static Retrofit getClient(Context context, long countryId) {
        return build(app().getDomainFor(countryId), sharedClient());
    }

    /**
     * The first endpoint stored for a partner environment. Throws when the environment is unknown,
     * so that callers fall back to the shared client.
     */
    public static Retrofit createDomainRetrofit(Context context, String environment) throws Exception {
        Map environments = AppPreferences.get(context).getEnvironments();
        if (environments == null || !environments.containsKey(environment)) {
            throw new Exception("Environment not Found");
        }
        Map endPoints = (Map) environments.get(environment);
        for (Object list : endPoints.values()) {
            if (list instanceof ArrayList && !((ArrayList) list).isEmpty()) {
                ServerConfiguration.EndPoint endPoint = (ServerConfiguration.EndPoint) ((ArrayList) list).get(0);
                return build("https://" + endPoint.Domain, sharedClient());
            }
        }
        throw new Exception("Tag not Found");
    }

    public static Retrofit createTimedRetrofit(Context context, int seconds, String baseUrl) {
        return build(baseUrl, timedClient(seconds));
    }

    public static Retrofit createDeviceRetrofit(int seconds) {
        return build(app().getPrimaryDomain(), timedClient(seconds));
    }

    /**
     * Primary domain with one more interceptor (e.g. upload progress) on the shared client.
     */
    public static Retrofit createAuthorizedRetrofit(Interceptor interceptor) {
        return build(app().getPrimaryDomain(), sharedClient().newBuilder().addInterceptor(interceptor).build());
    }

    /**
     * Tertiary domain (wallets), shared client.
     */
    public static Retrofit createLiveRetrofit() {
        return build(app().getTertiaryDomain(), sharedClient());
    }

    /**
     * A merchant given by its URL is the base URL; any other value is the merchant's bearer,
     * sent with every request to the wallet domain.
     */
    public static Retrofit createMerchantRetrofit(final String merchant) {
        if (!TextUtils.isEmpty(merchant) && merchant.startsWith("http")) {
            return build(merchant, sharedClient());
        }
        OkHttpClient client = sharedClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                Request request = chain.request().newBuilder()
                        .header("Authorization", "Bearer " + merchant)
                        .build();
                return chain.proceed(request);
            }
        }).build();
        return build(app().getTertiaryDomain(), client);
    }

    /**
     * E-services countries and products live on the quaternary domain.
     */
    public static Retrofit getCountryClient() {
        return build(app().getQuaternaryDomain(), sharedClient());
    }

    public static Retrofit getProductClient() {
        return build(app().getQuaternaryDomain(), sharedClient());
    }

    public interface AccountTransactionApi {
        @GET("api/accountTransaction/getAlternateTransactions")
        Call<ArrayList<AccountTransactionOther>> getAlternateTransactions(@Header("Authorization") String sessionId, @Query("accountId") String accountId, @Query("startDate") String startDate, @Query("finishDate") String finishDate);

        @GET("api/accountTransaction/getTransactions")
        Call<ArrayList<AccountTransactionTransfer>> getTransactions(@Header("Authorization") String sessionId, @Query("accountId") String accountId, @Query("startDate") String startDate, @Query("finishDate") String finishDate);

        /** The same list as the digital transactions tab reads it. */
        @GET("api/accountTransaction/getTransactions")
        Call<ArrayList<AccountTransactionOther>> getOtherTransactions(@Header("Authorization") String sessionId, @Query("accountId") String accountId, @Query("startDate") String startDate, @Query("finishDate") String finishDate);
    }

    public interface BlocklistApi {
        @GET("api/blocklist/getBlockedUsers")
        Call<ArrayList<BalbaleItem.SocialUser>> getBlockedUsers(@Header("Authorization") String sessionKey);
    }

    public interface BranchDetailsApi {
        @GET("api/branchDetails/getBranch")
        Call<Branch> getBranch(@Header("Authorization") String token, @Query("user") String user, @Query("city") String city, @Query("branch") String branch);
    }

    public interface BranchPhotoApi {
        @GET("api/branchPhoto/getBranchPhotos")
        Call<ArrayList<BranchPhoto>> getBranchPhotos(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("partnerId") String partnerId, @Query("branchId") String branchId, @Query("main") String main, @Query("version") String version);
    }

    public interface CatalogAddressApi {
        @GET("api/catalogAddress/getBalance")
        Call<ArrayList<ShippingAddres>> getShippingAddresses(@Header("Authorization") String token, @Query("account") String countryId, @Query("user") String user);

        @POST("api/catalogAddress/delete")
        Call<AddressDeleteFeedback> delete(@Header("Authorization") String token, @Query("account") String account, @Query("branch") String branch, @Query("reason") String reason);

        @POST("api/catalogAddress/update")
        Call<ArrayList<ShippingAddres>> update(@Header("Authorization") String token, @Query("id") String id, @Query("url") String url);

        @GET("api/catalogAddress/getAccounts")
        Call<ArrayList<AddressCountry>> getCities(@Header("Authorization") String token, @Query("phone") String countryId);

        @GET("api/catalogAddress/getAllAddresses")
        Call<ArrayList<ShippingAddres>> getAllAddresses(@Header("Authorization") String token);

        @GET("api/catalogAddress/search")
        Call<ArrayList<AddressCountry>> getTowns(@Header("Authorization") String token, @Query("city") String countryId, @Query("tag") String cityId);
    }

    public interface CatalogCategoryApi {
        @GET("api/catalogCategory/getItems")
        Call<ArrayList<Category>> getItems(@Header("Authorization") String token, @Query("partner") String partner, @Query("user") String user);
    }

    public interface CatalogCurrencyApi {
        @GET("api/catalogCurrency/getCurrencies")
        Call<ArrayList<Currency>> getCurrencies(@Header("Authorization") String token, @Query("arg1") String arg1, @Query("phone") String phone);
    }

    public interface CatalogOrderApi {
        @GET(PATH_CATALOG_ORDER_GET_ORDER_DETAILS)
        Call<OrderDetails> getOrderDetails(@Query("userPrincipal") String userPrincipal, @Query("transactionNumber") String transactionNumber, @Query("arg2") String arg2);
    }

    public interface CatalogOrderListApi {
        @GET("api/catalogOrderList/getOrders")
        Call<ArrayList<TransactionRow>> getOrders(@Query("accountId") String accountId, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo, @Query("orderStatus") String orderStatus, @Query("version") String version);
    }

    public interface CatalogPartnerApi {
        @POST("api/catalogPartner/submit")
        Call<ArrayList<PreviewPartner>> submit(@Header("Authorization") String token, @Query("id") String mallId, @Query("user") String countryId, @Query("country") String highlightedCategoryType, @Query("mobile") String regionId, @Query("identity") String categoryTypeId, @Query("message") String categoryId, @Query("project") String keyword, @Query("officer") String priceFrom, @Query("campaign") String priceTo, @Query("currency") String latitude, @Query("amount") String longitude, @Query("name") String maxDistance, @Query("address") String page, @Query("city") String pageSize);
    }

    public interface CatalogProductsApi {
        @POST("api/catalogProducts/submit")
        Call<ArrayList<CatalogProduct>> submit(@Header("Authorization") String token, @Query("id") String mallId, @Query("user") String countryId, @Query("country") String highlightedCategoryType, @Query("mobile") String categoryTypeId, @Query("identity") String keyword, @Query("message") String categoryId, @Query("project") String partnerId, @Query("officer") String officer, @Query("campaign") String priceFrom, @Query("currency") String priceTo, @Query("amount") String latitude, @Query("name") String longitude, @Query("address") String maxDistance, @Query("city") String currencyId, @Query("region") String region, @Query("zipcode") String page, @Query("password") String pageSize);
    }

    public interface CategoryTypeApi {
        @GET("api/categoryType/getItems")
        Call<ArrayList<CategoryType>> getItems(@Header("Authorization") String token, @Query("partner") String partner, @Query("product") String product);
    }

    public interface ChatContactApi {
        @GET("api/chatContact/getContacts")
        Call<ChatContact> getContacts(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("clientId") String clientId, @Query("type") String type, @Query("userId") String userId, @Query("count") String count, @Query("pageIndex") String pageIndex);

        @GET("api/chatContact/retryGetContacts")
        Call<ChatContact> retryGetContacts(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("clientId") String clientId, @Query("type") String type, @Query("userId") String userId, @Query("mode") String mode, @Query("messageId") String messageId, @Query("pageIndex") String pageIndex);
    }

    public interface ClientSettingsApi {
        @GET("api/clientSettings/getClientSettings")
        Call<ClientSettings> getClientSettings(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("userId") String userId, @Query("version") String version);

        @POST("api/clientSettings/setShareLocation")
        Call<ResponseBody> setShareLocation(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("level") String level, @Query("userId") String userId, @Query("version") String version, @Body ArrayList selectedIds);
    }

    public interface CountryPhoneApi {
        @POST("api/countryPhone/validatePhone")
        Call<ResponseBody> validatePhone(@Query("errorCountryCode") String errorCountryCode, @Query("arg1") String phoneNumber);
    }

    public interface CouponApi {
        @GET("api/coupon/lookup")
        Call<ArrayList<Coupon>> lookup(@Header("Authorization") String sessionToken, @Query("offset") int offset, @Query("limit") int limit, @Query("arg3") String arg3, @Query("arg4") String arg4, @Query("arg5") String arg5, @Query("version") String version);
    }

    public interface CurrencyRateApi {
        @GET("api/currencyRate/getCurrencyRate")
        Call<Rate> getCurrencyRate(@Query("new_token") String new_token, @Query("fromCurrencyId") String fromCurrencyId, @Query("currencyId") String currencyId);

        @GET("api/currencyRate/getExchangeRate")
        Call<Rate> getExchangeRate(@Query("apiKey") String apiKey, @Query("currencyId") String currencyId, @Query("arg2") String storeCurrencyId);
    }

    public interface EGovCountryApi {
        @GET("api/eGovCountry/getEGovCountries")
        Call<ArrayList<EGovCountry>> getEGovCountries(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("version") String version);
    }

    public interface EGovMinistryApi {
        @GET("api/eGovMinistry/getMinistries")
        Call<ArrayList<EGovMinistry>> getMinistries(@Query("userPrincipal") String userPrincipal, @Query("offset") int offset, @Query("limit") int limit, @Query("arg3") String arg3, @Query("arg4") String arg4, @Query("arg5") String arg5, @Query("version") String version);
    }

    public interface EServicesApi {
        @GET("api/eServices/getCountries")
        Call<ArrayList<CountryFromAPI>> getCountries(@Query("updatedSinceTimestamp") int updatedSinceTimestamp);

        @GET("api/eServices/getCategories")
        Call<EServicesModel.ApiResponse> getCategories(@Query("filter") int filter, @Query("arg1") String arg1, @Query("operatorStoreID") int operatorStoreID);
    }

    public interface EventApi {
        @GET("api/event/fetchEvents")
        Call<ArrayList<Event>> fetchEvents(@Query("arg0") String arg0, @Query("type") String type, @Query("eventType") String eventType, @Query("clientid") String clientid, @Query("web") String web, @Query("version") String version);
    }

    public interface FeatureApi {
        @GET("api/feature/getFeatures")
        Call<ArrayList<Feature>> getFeatures(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("language") String language, @Query("productId") String productId, @Query("version") String version);
    }

    public interface FeedbackApi {
        @GET("api/feedback/search")
        Call<ArrayList<PartnerBranch>> getPartnerBranches(@Header("Authorization") String token, @Query("offset") int offset, @Query("storeId") String storeId, @Query("name") String name, @Query("address") String address, @Query("comment") String partnerId, @Query("image") String image);
    }

    public interface FeedsApi {
        @POST("api/feeds/follow")
        Call<BalbaleItem.ResponsePost> follow(@Query("bearerToken") String bearerToken, @Query("arg1") String arg1, @Query("arg2") String userId);

        @POST("api/feeds/unfollow")
        Call<BalbaleItem.ResponsePost> unfollow(@Query("bearerToken") String bearerToken, @Query("arg1") String userId);
    }

    public interface FollowerApi {
        @GET("api/follower/getFollowers")
        Call<ArrayList<BalbaleItem.SocialUser>> getFollowers(@Header("Authorization") String token, @Query("arg1") String arg1, @Query("query") String query, @Query("arg3") String arg3, @Query("arg4") String arg4);
    }

    public interface FollowingApi {
        @GET("api/following/getFollowing")
        Call<ArrayList<BalbaleItem.SocialUser>> getFollowing(@Header("Authorization") String token, @Query("arg1") String arg1, @Query("query") String query, @Query("arg3") String arg3, @Query("arg4") String arg4);
    }

    public interface HighlightedCategoryTypeApi {
        @GET("api/highlightedCategoryType/getHighlightedTypes")
        Call<ArrayList<HighlightedCategoryType>> getHighlightedTypes(@Header("Authorization") String token);
    }

    public interface IdentityInfoApi {
        @GET("api/identityInfo/getUsername")
        Call<Username> getUsername(@Query("mobile") String mobile, @Query("type") String type);
    }

    public interface JawalPaymentApi {
        @POST("api/jawalPayment/requestPayment")
        Call<JawalPayment> requestPayment(@Header("Authorization") String token, @Query("user") String user, @Query("account") int account, @Query("version") String version);

        @Multipart
        @POST("api/jawalPayment/uploadPayment")
        Call<JawalPayment> uploadPayment(@Header("Authorization") String token, @Part("user") RequestBody user, @Query("version") String version);
    }

    public interface MessageStatusApi {
        @GET("api/messageStatus/getMessageStatus")
        Call<MessageStatus> getMessageStatus(@Query("type") String type, @Query("command") String command, @Query("arg2") String arg2, @Query("timestamp") String timestamp, @Query("version") String version);

        @GET("api/messageStatus/getDirectMessageStatus")
        Call<ArrayList<MessageStatusDirect>> getDirectMessageStatus(@Query("type") String type, @Query("command") String command, @Query("arg2") String arg2, @Query("timestamp") String timestamp, @Query("arg4") String arg4, @Query("version") String version);
    }

    public interface MoneyTransferApi {
        @POST("api/moneyTransfer/postInterestedSubmissions")
        Call<ResponseBody> postInterestedSubmissions(@Body MoneyTransferSolution.InterestedSubmissions postBody);

        @POST("api/moneyTransfer/fetchDocumentData")
        Call<ArrayList<MoneyTransferSolution.Document>> fetchDocumentData(@Body MoneyTransferSolution.DocumentData documentData);

        @GET("api/moneyTransfer/getDocuments")
        Call<ArrayList<MoneyTransferSolution.Document>> getDocuments(@Query("submissionId") String submissionId);

        @POST("api/moneyTransfer/uploadDocuments")
        Call<ResponseBody> uploadDocuments(@Body ArrayList<MoneyTransferSolution.Document> docs, @Query("submissionId") String submissionId);

        @POST("api/moneyTransfer/deleteDocument")
        Call<ResponseBody> deleteDocument(@Query("submissionId") String submissionId, @Query("docId") String docId);

        @GET("api/moneyTransfer/getWhoFavoritedMe")
        Call<ArrayList<ReturnedSubmission>> getWhoFavoritedMe(@Query("id") String id);

        @GET("api/moneyTransfer/getMyFavorites")
        Call<ArrayList<ReturnedSubmission>> getMyFavorites(@Query("userId") long userId, @Query("submissionId") String submissionId);
    }

    public interface NgoCampaignApi {
        @GET("api/ngoCampaign/getCampaigns")
        Call<ArrayList<Campaign>> getCampaigns(@Header("Authorization") String token);
    }

    public interface NgoCampaignCurrencyApi {
        @GET("api/ngoCampaignCurrency/getByUser")
        Call<ArrayList<CampaignCurrency>> getCampaignCurrencies(@Header("Authorization") String token, @Query("user") String campaignId);
    }

    public interface NgoCampaignProductApi {
        @GET("api/ngoCampaignProduct/getPage")
        Call<ArrayList<CampaignProduct>> getPage(@Header("Authorization") String token, @Query("user") String campaignId, @Query("page") String currencyId, @Query("arg3") String arg3);
    }

    public interface NgoDonationApi {
        @GET("api/ngoDonation/getBiller")
        Call<Donation> getDonation(@Header("Authorization") String token, @Query("id") String id);

        @GET("api/ngoDonation/getBillers")
        Call<ArrayList<Donation>> getDonations(@Header("Authorization") String token, @Query("partner") String partner, @Query("arg2") String arg2);
    }

    public interface NgoPaymentGatewayApi {
        @GET("api/ngoPaymentGateway/getDetails")
        Call<ArrayList<ConsumeStore>> getConsumeStores(@Header("Authorization") String token, @Query("user") String walletId);
    }

    public interface NgoPaymentMethodApi {
        @GET("api/ngoPaymentMethod/getById")
        Call<ArrayList<PaymentMethod>> getById(@Query("id") String campaignId);
    }

    public interface PartnerBranchPreviewApi {
        @GET("api/partnerBranchPreview/getStatus")
        Call<ArrayList<PaymentGateway>> getPaymentGateways(@Header("Authorization") String token, @Query("user") String user, @Query("transaction") String currencyId);
    }

    public interface PartnerBranchSearchApi {
        @GET("api/partnerBranchSearch/getHistory")
        Call<ArrayList<ProductSpecs>> getProductSpecs(@Header("Authorization") String token, @Query("branch") String productId);

        @POST("api/partnerBranchSearch/setDefault")
        Call<ArrayList<ProductSpecsCombination>> querySpecsCombinations(@Header("Authorization") String token, @Query("branch") String productId);
    }

    public interface PartnerCasaApi {
        @GET(PATH_PARTNER_CASA_GET_CASAS)
        Call<ArrayList<PartnerCasa>> getCasas(@Query("language") String language, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("kinds") String kinds, @Query("countryId") String countryId, @Query("version") String version);
    }

    public interface PartnerCategoryApi {
        @GET(PATH_PARTNER_CATEGORY_GET_NEARBY_CATEGORIES)
        Call<ArrayList<PartnerCategory>> getNearbyCategories(@Query("language") String language, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("kinds") String kinds, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("version") String version);
    }

    public interface PartnerCategorySearchApi {
        @GET(PATH_PARTNER_CATEGORY_SEARCH_GET_CATEGORIES)
        Call<ArrayList<PartnerCategory>> getCategories(@Query("language") String language, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("kinds") String kinds, @Query("countryId") String countryId, @Query("casaId") String casaId, @Query("townId") String townId, @Query("version") String version);
    }

    public interface PartnerCountryApi {
        @GET(PATH_PARTNER_COUNTRY_GET_COUNTRIES)
        Call<ArrayList<PartnerCountry>> getCountries(@Query("language") String language, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("kinds") String kinds, @Query("version") String version);

        @GET(PATH_PARTNER_COUNTRY_GET_COUNTRIES)
        Call<ArrayList<AddressCountry>> getCountries(@Header("Authorization") String token);
    }

    public interface PartnerProductApi {
        @GET("api/partnerProduct/fetchProducts")
        Call<ArrayList<PartnerProduct>> fetchProducts(@Header("Authorization") String userToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("arg5") String arg5, @Query("version") String version);
    }

    public interface PartnerSearchApi {
        @GET("api/partnerSearch/searchByAddress")
        Call<ArrayList<Partner>> searchByAddress(@Header("Authorization") String sessionKey, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("arg5") String arg5, @Query("arg6") String arg6, @Query("arg7") String arg7, @Query("arg8") String arg8, @Query("arg9") String arg9, @Query("version") String version);

        @GET("api/partnerSearch/searchByLocation")
        Call<ArrayList<Partner>> searchByLocation(@Header("Authorization") String sessionKey, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("arg7") String arg7, @Query("arg8") String arg8, @Query("version") String version);

        @GET("api/partnerSearch/searchByCriteria")
        Call<ArrayList<Partner>> searchByCriteria(@Header("Authorization") String sessionKey, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("criteria") String criteria, @Query("version") String version);

        @POST("api/partnerSearch/submit")
        Call<ArrayList<Partner>> submit(@Header("Authorization") String token, @Query("offset") int offset, @Query("storeId") String storeId, @Query("senderPassword") String senderPassword, @Query("password") String password, @Query("senderAccount") String countryId, @Query("senderCategory") String casaId, @Query("senderValue") String townId, @Query("receiver") String categoryId, @Query("receiverValue") String subCategoryId, @Query("mobileNumber") String mobileNumber);
    }

    public interface PartnerSubCategoryApi {
        @GET(PATH_PARTNER_SUB_CATEGORY_GET_SUB_CATEGORIES)
        Call<ArrayList<PartnerSubCategory>> getSubCategories(@Query("language") String language, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("kinds") String kinds, @Query("categoryId") String categoryId, @Query("version") String version);
    }

    public interface PostApi {
        @GET("api/post/getPost")
        Call<BalbaleItem.Post> getPost(@Header("Authorization") String sessionKey, @Query("postUrlExtra") String postUrlExtra);
    }

    public interface PostCommentApi {
        @POST("api/postComment/delete")
        Call<ResponseBody> delete(@Header("Authorization") String token, @Query("commentId") String commentId);

        @POST("api/postComment/deleteComment")
        Call<ResponseBody> deleteComment(@Header("Authorization") String sessionKey, @Query("commentId") String commentId);
    }

    public interface PostDeleteApi {
        @POST("api/postDelete/deletePost")
        Call<ResponseBody> deletePost(@Header("Authorization") String sessionKey, @Query("arg1") String postId);
    }

    public interface PostFeedApi {
        @GET("api/postFeed/fetchPostFeed")
        Call<ArrayList<BalbaleItem.Post>> fetchPostFeed(@Query("session") String session, @Query("arg1") String arg1, @Query("arg2") String arg2, @Query("arg3") String arg3, @Query("pageSize") String pageSize);
    }

    public interface PostInteractionApi {
        @GET("api/postInteraction/getInteractions")
        Call<ArrayList<BalbaleItem.InteractionDetails>> getInteractions(@Header("Authorization") String token, @Query("arg1") String arg1, @Query("arg2") String arg2, @Query("arg3") String arg3, @Query("arg4") String arg4, @Query("arg5") String arg5, @Query("arg6") String arg6);

        @GET("api/postInteraction/fetchInteractions")
        Call<ArrayList<BalbaleItem.InteractionDetails>> fetchInteractions(@Header("Authorization") String sessionKey, @Query("arg1") String arg1, @Query("arg2") String arg2, @Query("arg3") String arg3, @Query("arg4") String arg4, @Query("arg5") String arg5, @Query("arg6") String arg6);

        @GET("api/postInteraction/getPostInteractions")
        Call<ArrayList<BalbaleItem.InteractionDetails>> getPostInteractions(@Header("Authorization") String sessionId, @Query("interactionType") String interactionType, @Query("postId") String postId, @Query("ownerId") String ownerId, @Query("objectType") String objectType, @Query("offset") String offset, @Query("limit") String limit);
    }

    public interface PostPublishApi {
        @POST("api/postPublish/rePost")
        Call<BalbaleItem.ResponsePost> rePost(@Query("bearerToken") String bearerToken, @Body BalbaleItem.RePost arg1);

        @POST("api/postPublish/publishPost")
        Call<BalbaleItem.ResponsePost> publishPost(@Query("ownerKey") String ownerKey, @Body BalbaleItem.NewPost arg1);

        @POST("api/postPublish/editPost")
        Call<BalbaleItem.ResponsePost> editPost(@Query("ownerKey") String ownerKey, @Body BalbaleItem.NewPost arg1, @Query("arg2") String arg2);
    }

    public interface PreupgradeApi {
        @GET("api/preupgrade/getConfig")
        Call<AppConfig> getConfig();
    }

    public interface ProductDetailsApi {
        @GET("api/productDetails/getDetails")
        Call<ArrayList<ProductDetails>> getDetails(@Header("Authorization") String token, @Query("user") String mallId, @Query("account") String countryId, @Query("national") String currencyId, @Query("accept") String productId, @Query("birthYear") String quantity);
    }

    public interface ProductFeesApi {
        @GET("api/productFees/getFees")
        Call<Fees> getFees(@Header("Authorization") String token, @Query("countryId") String countryId, @Query("arg2") String productId, @Query("arg3") int arg3);
    }

    public interface ProductSpecsApi {
        @POST("api/productSpecs/updateStatus")
        Call<ArrayList<BranchPreview>> updateStatus(@Header("Authorization") String token, @Query("id") String countryId, @Query("code") String partnerId, @Query("accepted") boolean accepted);
    }

    public interface ProfilePictureHistoryApi {
        @GET("api/profilePictureHistory/getArchivedProfilePictures")
        Call<ArrayList<ProfilePictureHistory>> getArchivedProfilePictures(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("userId") String userId, @Query("requested") String requested, @Query("version") String version);
    }

    public interface SettingsApi {
        @GET("api/settings/getSettings")
        Call<Settings> getSettings(@Header("Authorization") String token, @Query("partner") String partner);
    }

    public interface ShippingAddressApi {
        @GET("api/shippingAddress/search")
        Call<ArrayList<AddressCountry>> getCities(@Header("Authorization") String token, @Query("region") String countryId, @Query("city") String stateId, @Query("arg3") String arg3);

        @GET("api/shippingAddress/getRegions")
        Call<ArrayList<AddressCountry>> getRegions(@Header("Authorization") String token, @Query("arg1") String arg1);

        @GET("api/shippingAddress/getCities")
        Call<ArrayList<AddressCountry>> getStates(@Header("Authorization") String token, @Query("region") String countryId, @Query("arg2") String arg2);
    }

    public interface ShippingAddressListApi {
        @GET("api/shippingAddressList/fetch")
        Call<ArrayList<ShippingAddres>> fetch(@Header("Authorization") String sessionToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("locale") String locale, @Query("version") String version);
    }

    public interface ShippingRateApi {
        @POST("api/shippingRate/submit")
        Call<ArrayList<ShippingCompany>> submit(@Header("Authorization") String token, @Query("service") String productId, @Query("country") String quantity, @Query("phone") String addressId, @Query("identity") String currencyId, @Query("amount") String amount, @Query("name") String name, @Query("type") String type);
    }

    public interface SubPartnerApi {
        @POST("api/subPartner/submit")
        Call<ArrayList<PreviewPartner>> submit(@Header("Authorization") String token, @Query("id") String mallId, @Query("user") String countryId, @Query("serviceId") String partnerId, @Query("country") String highlightedCategoryType, @Query("mobile") String regionId, @Query("identity") String categoryTypeId, @Query("message") String categoryId, @Query("project") String keyword, @Query("officer") String priceFrom, @Query("campaign") String priceTo, @Query("currency") String latitude, @Query("amount") String longitude, @Query("name") String maxDistance);
    }

    public interface UndoRepostApi {
        @POST("api/undoRepost/undoRepost")
        Call<ResponseBody> undoRepost(@Query("bearerToken") String bearerToken, @Body BalbaleItem.UndoRepost finalUndo);
    }

    public interface UserApi {
        @GET(PATH_USER_GET_USER)
        Call<BalbaleItem.SocialUser> getUser(@Header("Authorization") String token, @Query("userId") String userId);

        @GET("api/user/getSocialUser")
        Call<BalbaleItem.SocialUser> getSocialUser(@Header("Authorization") String token, @Query("userId") String userId);
    }

    public interface UserInteractionApi {
        @GET("api/userInteraction/fetchUserInteractions")
        Call<ArrayList<BalbaleItem.Post>> fetchUserInteractions(@Query("session") String session, @Query("arg1") String arg1, @Query("arg2") String arg2, @Query("pageSize") String pageSize);
    }

    public interface VCouponApi {
        @GET("api/vCoupon/getVCoupons")
        Call<ArrayList<VCoupon>> getVCoupons(@Header("Authorization") String accountToken, @Query("walletId") String walletId);
    }

    public interface VCouponTransactionApi {
        @GET("api/vCouponTransaction/getTransactions")
        Call<ArrayList<VCoupon.VCouponTransaction>> getTransactions(@Header("Authorization") String token, @Query("walletId") String walletId, @Query("serviceId") String serviceId);
    }

    public interface WalletApi {
        @GET("api/wallet/getAccounts")
        Call<ArrayList<Map<String, Object>>> getAccounts(@Header("Authorization") String token, @Query("arg1") String arg1, @Query("env") String env);
    }

    public interface WalletBalanceApi {
        @GET("api/walletBalance/getRecent")
        Call<ArrayList<WalletBalance>> getWalletBalances(@Header("Authorization") String token, @Query("arg1") String arg1);

        @GET("api/walletBalance/getPayments")
        Call<ArrayList<WalletBalance>> getPaymentWallets(@Header("Authorization") String token, @Query("account") String account, @Query("start") String currencyId, @Query("end") String amount);
    }

    public interface WelvoVexApi {
        @POST("api/welvoVex/requestPaymentCode")
        Call<ResponseBody> requestPaymentCode(@Query("arg0") String arg0, @Query("amount") long amount);
    }

    public interface ZalbeTiaApi {
        @GET("api/zalbeTia/getAddressTypes")
        Call<ArrayList<ZalbeTia.IdName>> getAddressTypes(@Header("Authorization") String token, @Query("version") String version);

        @GET("api/zalbeTia/getCities")
        Call<ArrayList<ZalbeTia.IdName>> getCities(@Header("Authorization") String token, @Query("country") String country, @Query("version") String version);

        @GET("api/zalbeTia/getSourceTypes")
        Call<ArrayList<ZalbeTia.IdName>> getSourceTypes(@Header("Authorization") String token, @Query("version") String version);

        @GET("api/zalbeTia/getSources")
        Call<ArrayList<ZalbeTia.IdName>> getSources(@Header("Authorization") String token, @Query("version") String version);

        @POST("api/zalbeTia/linkShipment")
        Call<ResponseBody> linkShipment(@Header("Authorization") String token, @Body ZalbeTia.ShipmentDataLink shipmentDataLink);

        @POST("api/zalbeTia/validatePoBox")
        Call<ZalbeTia.Validate> validatePoBox(@Header("Authorization") String token, @Query("cityName") String cityName, @Query("mailboxNumber") String mailboxNumber, @Query("postalCode") String postalCode);
    }
}
