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

import hk.d_2;
import hk.m0_2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Builds the service clients for the voucher, merchant and sandbox endpoints and declares the
 * endpoint interfaces used with them. Every call builds a fresh OkHttpClient, so returned services
 * share no connection pool or interceptor.
 */
public abstract class ApiFactory {

    /**
     * Read and write each time out after 15 s. Connect timeouts are not set here; RetryInterceptor
     * sets them on each attempt.
     */
    public static m0_2 createService(String baseUrl, HashMap<String, String> headers, boolean isUsingSimpleXmlConverterFactory) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.readTimeout(15L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(15L, TimeUnit.SECONDS);

        // Headers.of rejects a null name or value, so every session value put in the map must be
        // non-null by the time a service is built. The map is copied here once, so a service keeps
        // the credentials it was created with even after the session changes.
        final Headers baseHeaders = Headers.of(headers);
        RetryInterceptor retryInterceptor;
        // a single attempt; 40 s connect timeout on the first try, 20 s on any later one
        retryInterceptor = new RetryInterceptor(baseHeaders, 1, 40, 20);

        httpBuilder.addInterceptor(retryInterceptor);

        OkHttpClient client = httpBuilder.build();

        m0_2.b_2 builder = new m0_2.b_2()
                .b(baseUrl)
                .f(client);
        // A Persister with AnnotationStrategy is supplied only when the flag is set, and it goes
        // ahead of the Gson instance. Every factory in this class passes false.
        if (isUsingSimpleXmlConverterFactory) {
            builder.a(jk.a_2.f(new Persister(new AnnotationStrategy())));
        }

        // serializeNulls makes Gson write null fields as explicit JSON nulls instead of leaving
        // them out of request bodies.
        builder.a(ik.a_2.g(new GsonBuilder().serializeNulls().create()));

        m0_2 client2 = builder.d();
        return client2;
    }

    /**
     * The terminal values 2, 17, 5 and 0 are sent as decimal strings. They must match those in
     * createSandboxService, which differs only by having no Authorization header and a fixed URL.
     */
    public static m0_2 createProductionService(Context context) {
        HashMap<String, String> headers = new HashMap<>();

        SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);

        headers.put("Username", sessionPrefs.getUser());
        headers.put("Password", sessionPrefs.getPasswordDoubleEncrypted()); ;
        headers.put("TerminalSerial", sessionPrefs.getDeviceSerial(context));
        headers.put("TerminalType", String.valueOf(2));
        headers.put("TerminalModel", String.valueOf(17));
        headers.put("VersionID", String.valueOf(5));
        headers.put("ApplicationID", String.valueOf(0));

        // Sent in addition to Username and Password, so each request carries both credential
        // forms.
        headers.put("Authorization", sessionPrefs.getAuthHeader());

        return createService(ApiEndpoints.getVoucherApiUrl(), headers, false);
    }

    /**
     * The merchant API takes its own header set (username, dType, dModel, VersionId, dSerial) for
     * the same session and terminal values. When a value changes in one factory, change it in the
     * other too.
     */
    public static m0_2 createBackofficeService(Context context) {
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
     * Same headers as createProductionService except Authorization.
     */
    public static m0_2 createSandboxService(Context context) {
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
         * connectTimeout governs the first attempt and timeoutSeconds every retry, both in
         * seconds.
         */
        private final int connectTimeout;
        private final int maxAttempts;
        private final int timeoutSeconds;
        private Headers headers;

        public RetryInterceptor(Headers headers, int maxAttempts, int timeout, int timeoutSeconds) {
            this.headers = headers;
            // Zero or negative becomes 1, so at least one call is made and the loop always ends.
            // For example, with maxAttempts 3, timeouts on tries 1 and 2 lead to a retry and a
            // timeout on try 3 is rethrown.
            this.maxAttempts = maxAttempts > 0 ? maxAttempts : 1;
            this.connectTimeout = timeout;
            this.timeoutSeconds = timeoutSeconds;
        }

        /**
         * Only SocketTimeoutException leads to another attempt. Any other IOException propagates
         * at once, and any received response is returned whatever its status.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Request.Builder builder = request.newBuilder();
            // addHeader appends rather than replaces, so a name present both in the stored headers
            // and on the request is sent with each value.
            builder.headers(headers);

            // the stored headers are replaced by this request's own headers
            Headers newHeaders = headers = request.headers();

            int length = newHeaders.size();
            for (int i = 0; i < length; i++) {
                String name = newHeaders.name(i);
                String value = newHeaders.value(i);
                builder.addHeader(name, value);
            }

            // The same rebuilt request is reused unchanged for every attempt.
            request = builder.build();

            int tryCount = 0;
            while (true) {
                try {
                    // withConnectTimeout returns a new chain rather than changing the current one,
                    // hence the reassignment. It limits only connection setup, not reading the
                    // response.
                    int timeout = (tryCount == 0) ? connectTimeout : timeoutSeconds;

                    chain = chain.withConnectTimeout(timeout, TimeUnit.SECONDS);
                    Response proceed = chain.proceed(request);
                    return proceed;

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
        @kk.e_2
        @kk.o_2("token")
        d_2<BearerToken> requestToken(@kk.c_2("grant_type") String grantType, @kk.c_2("username") String username, @kk.c_2("password") String password);
    }

    public interface AccountApi {
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        @kk.o_2("api/accountNewVersion")
        d_2<ResponseBody> createAccount(@kk.a_2 Activation m);
    }

    public interface SessionApi {
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        @kk.o_2("api/account/session")
        d_2<ResponseBody> openSession();
    }

    public interface TerminalInfoApi {
        @kk.f_2("api/TerminalInfo")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<TerminalInfo> getTerminalInfo();
    }

    public interface ProviderApi {
        @kk.o_2("api/Provider")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> postProvider(@kk.a_2 ProviderFeedback objectFeedback);

        @kk.f_2("api/Provider")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<Provider>> getProviders();
    }

    public interface CatalogCategoriesApi {
        @kk.f_2("api/catalog/Categories")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<CatalogProviders>> getCatalogCategories(@kk.t_2("storeId") String storeId);
    }

    public interface CatalogProductsApi {
        @kk.f_2("/api/catalog/Products")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<CatalogProducts>> getCatalogProducts(@kk.t_2("storeId") String storeId, @kk.t_2("CategoryID") String categoryID, @kk.t_2("CurrencyID") String currencyID);
    }

    public interface ProductApi {
        @kk.o_2("api/Product")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> postProduct(@kk.a_2 ProductFeedback objectFeedback);

        @kk.f_2("api/Product")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<Product>> getProducts();
    }

    public interface NewVersionSaleApi {
        @kk.o_2("api/NewVersionSale")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<Payment> newVersionSale(@kk.a_2 Transaction object);
    }

    public interface GsmTransferApi {
        @kk.o_2("api/GSMTransfer")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<Payment> gsmTransfer(@kk.a_2 Transfer object);
    }

    public interface SaleConfirmationApi {
        @kk.o_2("api/Sale/Confirmation")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ConfirmationFeedback> confirmSale(@kk.t_2("transNb") String transNumber);
    }

    public interface StoreBalanceApi {
        @kk.f_2("api/Store/BalanceById")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<Balance> getStoreBalance(@kk.t_2("storeId") String storeId);
    }

    public interface TransactionPreviewApi {
        @kk.o_2("api/Transaction/Preview")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ConfirmationFeedback> previewTransaction(@kk.a_2 Transaction object);
    }

    public interface PartnerPayBillApi {
        @kk.o_2("api/PartnerPayBill")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ClientBalance> payPartnerBill(@kk.a_2 Transfer object);
    }

    /**
     * Accepted is a String rather than a boolean, so the caller decides its exact text.
     */
    public interface AcceptSalesmanPaymentApi {
        @kk.f_2("api/Payment/AcceptSalesmanPayment")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> acceptSalesmanPayment(@kk.t_2("VendorID") long vendorID, @kk.t_2("PaymentID") long paymentID,
                                                @kk.t_2("Accepted") String accepted);
    }

    public interface IdentityValidationApi {
        @kk.o_2("api/Identity/Validation")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> validateIdentity(@kk.a_2 PhoneIdentityValidation object);
    }

    public interface VerificationCodeApi {
        @kk.o_2("api/Identity/VerificationCode")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<Verification> requestVerificationCode(@kk.a_2 PhoneIdentity object);
    }

    public interface CardActivationApi {
        @kk.o_2("api/Card/Activation")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ClientBalance> activateCard(@kk.t_2("CardNb") String cardNumber, @kk.t_2("PinCode") String pinCode);
    }

    public interface MagneticCardApi {
        @kk.f_2("api/Store/MagneticCard")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ClientBalance> magneticCardLookup(@kk.t_2("auth") int auth, @kk.t_2("identity1") String identity1,
                                              @kk.t_2("identity2") String identity2);
    }

    public interface VoidPreviewApi {
        @kk.f_2("api/VoidTransaction/Preview")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<Transaction> previewVoid(@kk.t_2("TransNb") String transNumber, @kk.t_2("LogType") String logType);
    }

    public interface VoidSubmitApi {
        @kk.f_2("api/VoidTransaction/Submit")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ClientBalance> submitVoid(@kk.t_2("TransNb") String transNumber, @kk.t_2("LogType") String logType);
    }

    public interface CardStatusApi {
        @kk.f_2("api/Card/Status")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<Card> getCardStatus(@kk.t_2("CardNb") String cardNb, @kk.t_2("PinCode") String pinCode);
    }

    public interface PurchaseApi {
        @kk.o_2("Transaction/Purchase")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> purchase(@kk.a_2 EVTransaction object);
    }

    public interface LogoApi {
        @kk.o_2("api/logo")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> uploadLogo(@kk.a_2 ArrayList<SyncLogo> logos);

        @kk.f_2("api/logos")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<SyncLogo>> getLogos();

        @kk.f_2("api/logo")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ResponseBody> getLogo(@kk.t_2("logoId") String logoId);
    }

    public interface BillPaymentCodeApi {
        @kk.o_2("api/partner/bill/paymentCode")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<PaymentCodePayResult> payBillByCode(@kk.a_2 PaymentCode object);
    }

    /**
     * storeId is a boxed Long and may be passed as null. nextStoreId is a primitive and cannot be.
     */
    public interface StoreStatementApi {
        @kk.f_2("/api/store/statement")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<StoreStatement> getStoreStatement(@kk.t_2("nextStoreId") long nextStoreId, @kk.t_2("from") String from, @kk.t_2("to") String to, @kk.t_2("storeId") Long storeId);
    }

    public interface StorePaymentApi {
        @kk.f_2("/api/store/payment")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<StorePayment>> getStorePayments(@kk.t_2("storeId") long storeId, @kk.t_2("from") String from, @kk.t_2("to") String to);
    }

    public interface OnlineTransactionApi {
        @kk.f_2("/api/partner/onlinetransaction")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<PartnerTransaction>> getOnlineTransactions(@kk.t_2("storeId") long storeId, @kk.t_2("from") String from, @kk.t_2("to") String to);
    }

    public interface StockOutApi {
        @kk.f_2("/api/store/stockout")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<StockOut>> getStockOut(@kk.t_2("storeId") long storeId, @kk.t_2("from") String from, @kk.t_2("to") String to);
    }

    public interface GenerateCodeApi {
        @kk.o_2("api/Payment/GenerateCode")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<SalesmanPaymentCode> generateCode(@kk.t_2("ServiceID") String serviceID, @kk.t_2("Amount") String amount);
    }

    public interface AddSalesmanPaymentApi {
        @kk.f_2("api/Payment/AddSalesmanPayment")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<SalesmanResultPaymentQRCode> addSalesmanPayment(@kk.t_2("PaymentCode") String paymentCode);
    }

    public interface SalesmanPaymentsApi {
        @kk.f_2("/api/Payment/SalesmanPayments")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<StoreReportPayment>> getSalesmanPayments(@kk.t_2("vendorId") long vendorId, @kk.t_2("from") String from, @kk.t_2("to") String to, @kk.t_2("storeId") long storeId);
    }


    public interface PartnerLastTransactionsApi {
        @kk.f_2("/api/partner/LastTransactions")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<ArrayList<ReportLastTransaction>> getLastTransactions(@kk.t_2("storeId") long storeId, @kk.t_2("count") String count);
    }

    public interface VrtApi {
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        @kk.o_2("api/Transaction/PayBill")
        d_2<VRTmodel.PayBillResponse> payBill(@kk.a_2 VRTmodel.PayBillRequest payBillRequest);

        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        @kk.o_2("api/Transaction/ConfirmSale")
        d_2<VRTmodel.ConfirmSaleResponse> confirmSale(@kk.t_2("TransactionNumber") String TransactionNumber);

        @kk.o_2("api/Transaction/QRCode")
        @kk.k_2("Content-Type: application/json;charset=UTF-8")
        d_2<String> qrCode(@kk.a_2 String Mobile);
    }

    /**
     * Amount is a boxed Double and may be null. This interface declares its content type in lower
     * case and without a charset, unlike the others.
     */
    public interface MoneyTransferApi {
        @kk.o_2("api/M2MTransfer")
        @kk.k_2("content-type: application/json")
        d_2<MoneyTransferModel> transfer(@kk.t_2("MobileNumber") String MobileNumber, @kk.t_2("Amount") Double Amount);
    }

    //endregion

}
