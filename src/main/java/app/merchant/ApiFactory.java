/*
 * Builds Retrofit instances whose OkHttp client stamps a fixed set of session headers onto every
 * request and gives each attempt its own connect timeout, and declares the endpoint interfaces
 * that callers create from those instances. The three context-based factories read the user,
 * password, device serial and, for two of them, the auth header from SessionPrefs once. They put
 * these into a map and hand it, with a base URL, to createService. From then on RetryInterceptor
 * merges that header set into each outgoing call. Because the values are copied when the Retrofit
 * is built, a service made before the session data changes keeps sending the old values until a
 * new one is created.
 */
package app.merchant;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.telsano.merchant.models.Activation;
import com.telsano.merchant.models.Balance;
import com.telsano.merchant.models.BearerToken;
import com.telsano.merchant.models.Card;
import com.telsano.merchant.models.CatalogProducts;
import com.telsano.merchant.models.CatalogProviders;
import com.telsano.merchant.models.ClientBalance;
import com.telsano.merchant.models.ConfirmationFeedback;
import com.telsano.merchant.models.EVTransaction;
import com.telsano.merchant.models.MoneyTransferModel;
import com.telsano.merchant.models.PartnerTransaction;
import com.telsano.merchant.models.Payment;
import com.telsano.merchant.models.PaymentCode;
import com.telsano.merchant.models.PaymentCodePayResult;
import com.telsano.merchant.models.PhoneIdentity;
import com.telsano.merchant.models.PhoneIdentityValidation;
import com.telsano.merchant.models.Product;
import com.telsano.merchant.models.ProductFeedback;
import com.telsano.merchant.models.Provider;
import com.telsano.merchant.models.ProviderFeedback;
import com.telsano.merchant.models.ReportLastTransaction;
import com.telsano.merchant.models.SalesmanPaymentCode;
import com.telsano.merchant.models.SalesmanResultPaymentQRCode;
import com.telsano.merchant.models.StockOut;
import com.telsano.merchant.models.StorePayment;
import com.telsano.merchant.models.StoreReportPayment;
import com.telsano.merchant.models.StoreStatement;
import com.telsano.merchant.models.SyncLogo;
import com.telsano.merchant.models.TerminalInfo;
import com.telsano.merchant.models.Transaction;
import com.telsano.merchant.models.Transfer;
import com.telsano.merchant.models.VRTmodel;
import com.telsano.merchant.models.Verification;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Holds only static factories and nested types; being abstract, it is never instantiated directly.
 */
public abstract class ApiFactory {

    /**
     * Each call builds a new OkHttpClient and Retrofit and caches nothing. Every header name and
     * value in the map must be non-null, because okhttp3.Headers.of rejects nulls.
     */
    public static Retrofit createService(String baseUrl, HashMap<String, String> headers, boolean isUsingSimpleXmlConverterFactory) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Read and write timeouts stay the same for every attempt; only the connect timeout
        // changes per try, inside RetryInterceptor.
        httpBuilder.readTimeout(15L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(15L, TimeUnit.SECONDS);

        // Converted once here, so this one immutable header set is shared by every request made
        // through the returned Retrofit.
        final okhttp3.Headers baseHeaders = okhttp3.Headers.of(headers);
        RetryInterceptor retryInterceptor;
        // a single attempt; 40 s connect timeout on the first try, 20 s on any later one
        retryInterceptor = new RetryInterceptor(baseHeaders, 1, 40, 20);

        // As an application interceptor it sees the request as Retrofit built it, before OkHttp
        // adds its own transport headers, and it may call proceed more than once.
        httpBuilder.addInterceptor(retryInterceptor);

        OkHttpClient client = httpBuilder.build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client);
        // Retrofit asks converter factories in the order they were added, so when the flag is set
        // XML gets the first chance at every body type. The three factories below all pass false
        // and therefore use Gson only.
        if (isUsingSimpleXmlConverterFactory) {
            builder.addConverterFactory(SimpleXmlConverterFactory.create(new Persister(new AnnotationStrategy())));
        }

        // Gson goes last because its factory accepts any type and would take every body ahead of a
        // factory added after it. serializeNulls writes null fields as explicit JSON nulls instead
        // of leaving them out.
        builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()));

        return builder.build();
    }

    /**
     * Every value is read from SessionPrefs now, not per request. The numeric headers are fixed
     * constants sent as text, e.g. TerminalType is sent as "2".
     */
    public static Retrofit createProductionService(Context context) {
        HashMap<String, String> headers = new HashMap<>();

        SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);

        headers.put("Username", sessionPrefs.getUser());
        headers.put("Password", sessionPrefs.getPasswordDoubleEncrypted()); ;
        headers.put("TerminalSerial", sessionPrefs.getDeviceSerial(context));
        headers.put("TerminalType", String.valueOf(2));
        headers.put("TerminalModel", String.valueOf(17));
        headers.put("VersionID", String.valueOf(5));
        headers.put("ApplicationID", String.valueOf(0));

        // Read from getAuthHeader when the service is built, so a token stored later is not seen
        // by this instance.
        headers.put("Authorization", sessionPrefs.getAuthHeader());

        return createService(ApiEndpoints.getVoucherApiUrl(), headers, false);
    }

    /**
     * Sends the same session values as createProductionService, but under this API's own header
     * names, without ApplicationID and against the merchant API URL.
     */
    public static Retrofit createBackofficeService(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);

        headers.put("username", sessionPrefs.getUser());
        headers.put("password", sessionPrefs.getPasswordDoubleEncrypted());
        headers.put("dType", String.valueOf(2));
        headers.put("dModel", String.valueOf(17));
        headers.put("VersionId", String.valueOf(5));
        headers.put("dSerial", sessionPrefs.getDeviceSerial(context));

        headers.put("Authorization", sessionPrefs.getAuthHeader());

        return createService(ApiEndpoints.getMerchantApiUrl(), headers, false);
    }

    /**
     * Uses the same header set as createProductionService except that no Authorization header is
     * added, and targets a fixed base URL instead of one from ApiEndpoints.
     */
    public static Retrofit createSandboxService(Context context) {
        HashMap<String, String> headers = new HashMap<>();

        SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);

        headers.put("Username", sessionPrefs.getUser());
        headers.put("Password", sessionPrefs.getPasswordDoubleEncrypted()); ;
        headers.put("TerminalSerial", sessionPrefs.getDeviceSerial(context));
        headers.put("TerminalType", String.valueOf(2));
        headers.put("TerminalModel", String.valueOf(17));
        headers.put("VersionID", String.valueOf(5));
        headers.put("ApplicationID", String.valueOf(0));

        return createService("https://sandbox.example/", headers, false);
    }

    //region interceptors and authenticators
    public static class RetryInterceptor implements Interceptor {

        /**
         * connectTimeout applies to the first attempt and timeoutSeconds to each later one, both
         * in seconds; maxAttempts counts total attempts, not retries.
         */
        private final int connectTimeout;
        private final int maxAttempts;
        private final int timeoutSeconds;
        private okhttp3.Headers headers;

        /**
         * A maxAttempts below 1 is raised to 1. The loop rethrows only when the attempt count
         * equals maxAttempts, so a value of 0 would never match and timeouts would repeat forever.
         */
        public RetryInterceptor(okhttp3.Headers headers, int maxAttempts, int timeout, int timeoutSeconds) {
            this.headers = headers;
            this.maxAttempts = maxAttempts > 0 ? maxAttempts : 1;
            this.connectTimeout = timeout;
            this.timeoutSeconds = timeoutSeconds;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Request.Builder builder = request.newBuilder();
            // headers() replaces every header on the copy with the base set, and the loop below
            // then appends the call's own headers. A name present in both is therefore sent twice,
            // with the base value first.
            builder.headers(headers);

            okhttp3.Headers newHeaders = request.headers();

            int length = newHeaders.size();
            for (int i = 0; i < length; i++) {
                String name = newHeaders.name(i);
                String value = newHeaders.value(i);
                builder.addHeader(name, value);
            }

            request = builder.build();

            // Example with maxAttempts 3: tries 0, 1 and 2 use connectTimeout, timeoutSeconds and
            // timeoutSeconds. The third SocketTimeoutException raises tryCount to 3 and is
            // rethrown. Any other IOException leaves the loop at once.
            int tryCount = 0;
            while (true) {
                try {
                    int timeout = (tryCount == 0) ? connectTimeout : timeoutSeconds;

                    // withConnectTimeout returns a new chain rather than changing this one, so it
                    // is reassigned before proceed; the merged request is resent unchanged on each
                    // try.
                    chain = chain.withConnectTimeout(timeout, TimeUnit.SECONDS);
                    return chain.proceed(request);

                } catch (SocketTimeoutException e) {
                    tryCount++;

                    if (tryCount == maxAttempts) {
                        throw e;
                    }
                }
            }
        }
    }
    //endregion

    //region api interfaces
    public interface TokenApi {
        /**
         * The three fields go out as an application/x-www-form-urlencoded body, and the reply is
         * parsed into BearerToken by the Gson converter.
         */
        @FormUrlEncoded
        @POST("token")
        Call<BearerToken> requestToken(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);
    }

    public interface AccountApi {
        /**
         * Returns the raw body for the caller to read; a ResponseBody must be closed once it has
         * been consumed.
         */
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("api/accountNewVersion")
        Call<ResponseBody> createAccount(@Body Activation m);
    }

    public interface SessionApi {
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("api/account/session")
        Call<ResponseBody> openSession();
    }

    public interface TerminalInfoApi {
        @GET("api/TerminalInfo")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<TerminalInfo> getTerminalInfo();
    }

    public interface ProviderApi {
        @POST("api/Provider")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> postProvider(@Body ProviderFeedback objectFeedback);

        @GET("api/Provider")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<Provider>> getProviders();
    }

    public interface CatalogCategoriesApi {
        @GET("api/catalog/Categories")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<CatalogProviders>> getCatalogCategories(@Query("storeId") String storeId);
    }

    public interface CatalogProductsApi {
        /**
         * A path beginning with / resolves against the host root and drops any path segment of the
         * base URL, unlike the relative api/ paths. The store, partner and salesman report
         * endpoints below behave the same way.
         */
        @GET("/api/catalog/Products")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<CatalogProducts>> getCatalogProducts(@Query("storeId") String storeId, @Query("CategoryID") String categoryID, @Query("CurrencyID") String currencyID);
    }

    public interface ProductApi {
        @POST("api/Product")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> postProduct(@Body ProductFeedback objectFeedback);

        @GET("api/Product")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<Product>> getProducts();
    }

    public interface NewVersionSaleApi {
        @POST("api/NewVersionSale")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<Payment> newVersionSale(@Body Transaction object);
    }

    /**
     * Returns the same Payment type as newVersionSale, but takes a Transfer body instead of a
     * Transaction.
     */
    public interface GsmTransferApi {
        @POST("api/GSMTransfer")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<Payment> gsmTransfer(@Body Transfer object);
    }

    public interface SaleConfirmationApi {
        /**
         * transNb travels in the query string, and the POST body itself is empty.
         */
        @POST("api/Sale/Confirmation")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ConfirmationFeedback> confirmSale(@Query("transNb") String transNumber);
    }

    public interface StoreBalanceApi {
        @GET("api/Store/BalanceById")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<Balance> getStoreBalance(@Query("storeId") String storeId);
    }

    public interface TransactionPreviewApi {
        @POST("api/Transaction/Preview")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ConfirmationFeedback> previewTransaction(@Body Transaction object);
    }

    public interface PartnerPayBillApi {
        /**
         * Takes the same Transfer body as GsmTransferApi but answers with a ClientBalance.
         */
        @POST("api/PartnerPayBill")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ClientBalance> payPartnerBill(@Body Transfer object);
    }

    public interface AcceptSalesmanPaymentApi {
        @GET("api/Payment/AcceptSalesmanPayment")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> acceptSalesmanPayment(@Query("VendorID") long vendorID, @Query("PaymentID") long paymentID,
                                                @Query("Accepted") String accepted);
    }

    public interface IdentityValidationApi {
        @POST("api/Identity/Validation")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> validateIdentity(@Body PhoneIdentityValidation object);
    }

    public interface VerificationCodeApi {
        @POST("api/Identity/VerificationCode")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<Verification> requestVerificationCode(@Body PhoneIdentity object);
    }

    public interface CardActivationApi {
        @POST("api/Card/Activation")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ClientBalance> activateCard(@Query("CardNb") String cardNumber, @Query("PinCode") String pinCode);
    }

    public interface MagneticCardApi {
        @GET("api/Store/MagneticCard")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ClientBalance> magneticCardLookup(@Query("auth") int auth, @Query("identity1") String identity1,
                                              @Query("identity2") String identity2);
    }

    public interface VoidPreviewApi {
        /**
         * Takes the same TransNb and LogType pair as VoidSubmitApi; this call returns the
         * Transaction, while submit returns a ClientBalance.
         */
        @GET("api/VoidTransaction/Preview")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<Transaction> previewVoid(@Query("TransNb") String transNumber, @Query("LogType") String logType);
    }

    public interface VoidSubmitApi {
        @GET("api/VoidTransaction/Submit")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ClientBalance> submitVoid(@Query("TransNb") String transNumber, @Query("LogType") String logType);
    }

    public interface CardStatusApi {
        @GET("api/Card/Status")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<Card> getCardStatus(@Query("CardNb") String cardNb, @Query("PinCode") String pinCode);
    }

    public interface PurchaseApi {
        /**
         * Unlike the other endpoints, this path has no api/ prefix, so it resolves to
         * Transaction/Purchase directly under the base URL's path.
         */
        @POST("Transaction/Purchase")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> purchase(@Body EVTransaction object);
    }

    public interface LogoApi {
        /**
         * The whole list is serialised as a single JSON array and sent in one request.
         */
        @POST("api/logo")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> uploadLogo(@Body ArrayList<SyncLogo> logos);

        @GET("api/logos")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<SyncLogo>> getLogos();

        /**
         * Returns the raw body, so the caller decodes the logo content itself.
         */
        @GET("api/logo")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ResponseBody> getLogo(@Query("logoId") String logoId);
    }

    public interface BillPaymentCodeApi {
        @POST("api/partner/bill/paymentCode")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<PaymentCodePayResult> payBillByCode(@Body PaymentCode object);
    }

    public interface StoreStatementApi {
        @GET("/api/store/statement")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<StoreStatement> getStoreStatement(@Query("nextStoreId") long nextStoreId, @Query("from") String from, @Query("to") String to, @Query("storeId") Long storeId);
    }

    public interface StorePaymentApi {
        @GET("/api/store/payment")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<StorePayment>> getStorePayments(@Query("storeId") long storeId, @Query("from") String from, @Query("to") String to);
    }

    public interface OnlineTransactionApi {
        @GET("/api/partner/onlinetransaction")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<PartnerTransaction>> getOnlineTransactions(@Query("storeId") long storeId, @Query("from") String from, @Query("to") String to);
    }

    public interface StockOutApi {
        @GET("/api/store/stockout")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<StockOut>> getStockOut(@Query("storeId") long storeId, @Query("from") String from, @Query("to") String to);
    }

    public interface GenerateCodeApi {
        /**
         * ServiceID and Amount are strings and are sent exactly as the caller formats them.
         */
        @POST("api/Payment/GenerateCode")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<SalesmanPaymentCode> generateCode(@Query("ServiceID") String serviceID, @Query("Amount") String amount);
    }

    public interface AddSalesmanPaymentApi {
        @GET("api/Payment/AddSalesmanPayment")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<SalesmanResultPaymentQRCode> addSalesmanPayment(@Query("PaymentCode") String paymentCode);
    }

    public interface SalesmanPaymentsApi {
        @GET("/api/Payment/SalesmanPayments")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<StoreReportPayment>> getSalesmanPayments(@Query("vendorId") long vendorId, @Query("from") String from, @Query("to") String to, @Query("storeId") long storeId);
    }


    public interface PartnerLastTransactionsApi {
        /**
         * count is a string and is passed through unchanged into the query.
         */
        @GET("/api/partner/LastTransactions")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<ArrayList<ReportLastTransaction>> getLastTransactions(@Query("storeId") long storeId, @Query("count") String count);
    }

    public interface VrtApi {
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("api/Transaction/PayBill")
        Call<VRTmodel.PayBillResponse> payBill(@Body VRTmodel.PayBillRequest payBillRequest);

        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("api/Transaction/ConfirmSale")
        Call<VRTmodel.ConfirmSaleResponse> confirmSale(@Query("TransactionNumber") String TransactionNumber);

        /**
         * With only the Gson converter installed, the String body is written as a quoted JSON
         * string, and the response must be a JSON string as well.
         */
        @POST("api/Transaction/QRCode")
        @Headers("Content-Type: application/json;charset=UTF-8")
        Call<String> qrCode(@Body String Mobile);
    }

    public interface MoneyTransferApi {
        /**
         * The lower-case content-type behaves like the other interfaces' Content-Type, since
         * header names are case-insensitive. Amount is turned into text by Double.toString, so
         * 12.5 is sent as 12.5 but 10000000.0 becomes 1.0E7, and a null Amount is dropped.
         */
        @POST("api/M2MTransfer")
        @Headers("content-type: application/json")
        Call<MoneyTransferModel> transfer(@Query("MobileNumber") String MobileNumber, @Query("Amount") Double Amount);
    }

    //endregion

}
