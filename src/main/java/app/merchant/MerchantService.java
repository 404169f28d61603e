/*
 * Wraps the merchant back-office HTTP calls in static methods and runs them off the UI thread for
 * activities. Each fetch, make, pay or post method makes one blocking Retrofit call. It either
 * returns the parsed body or throws an error built from the response or from the caught exception.
 * Each load or action method wraps one or more of those calls in an anonymous TaskHandler and
 * hands it to runTask. runTask refuses a task whose static Thread field still holds a live thread,
 * can show a progress dialog, runs doInBackground on a new thread and posts onResult or onError
 * through runOnUiThread. The shared state is the static Thread fields, SessionPrefs, and the local
 * ticket, product and provider tables.
 */
package app.merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.cache.CacheManager;
import app.cache.MerchantStrings;
import app.database.ProductDao;
import app.database.ProviderDao;
import app.database.TicketDao;
import app.transaction.filter2.ErrorCode;
import app.transaction.filter2.Transaction2;

import com.telsano.merchant.models.Activation;
import com.telsano.merchant.models.Balance;
import com.telsano.merchant.models.BearerToken;
import com.telsano.merchant.models.Card;
import com.telsano.merchant.models.CatalogProducts;
import com.telsano.merchant.models.ClientBalance;
import com.telsano.merchant.models.ConfirmationFeedback;
import com.telsano.merchant.models.EVErrorInfo;
import com.telsano.merchant.models.EVPayment;
import com.telsano.merchant.models.EVTransaction;
import com.telsano.merchant.models.Identification;
import com.telsano.merchant.models.Payment;
import com.telsano.merchant.models.PaymentCode;
import com.telsano.merchant.models.PaymentCodePayResult;
import com.telsano.merchant.models.PaymentMethod;
import com.telsano.merchant.models.PhoneIdentity;
import com.telsano.merchant.models.PhoneIdentityValidation;
import com.telsano.merchant.models.Product;
import com.telsano.merchant.models.ProductFeedback;
import com.telsano.merchant.models.Provider;
import com.telsano.merchant.models.ProviderFeedback;
import com.telsano.merchant.models.SalesmanPaymentCode;
import com.telsano.merchant.models.SalesmanResultPaymentQRCode;
import com.telsano.merchant.models.Service;
import com.telsano.merchant.models.StoreReportPayment;
import com.telsano.merchant.models.StoreStatement;
import com.telsano.merchant.models.SyncLogo;
import com.telsano.merchant.models.TerminalInfo;
import com.telsano.merchant.models.Transaction;
import com.telsano.merchant.models.Transfer;
import com.telsano.merchant.models.VRTmodel;
import com.telsano.merchant.models.Verification;

import com.quadatro.viva.globaltools.ErrorCodeException;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.ResponseBody;

import retrofit2.Response;

import org.json.JSONObject;

public abstract class MerchantService {

    /**
     * There is one field per kind of task. createThread stores the new thread here and
     * releaseThread clears it in the worker's finally block. The caller passes the current value
     * to runTask, which refuses a second task of the same kind while the stored thread is alive.
     * Every field below follows the same pattern, and each is written only by the matching load or
     * action method.
     */
    public static Thread catalogProductsThread;
    public static Thread loginThread;
    public static Thread terminalInfoThread;
    public static Thread syncThread;
    public static Thread paymentThread;
    public static Thread balanceThread;
    public static Thread cardActivationThread;
    public static Thread identityBalanceThread;
    public static Thread confirmationThread;
    public static Thread transferThread;
    public static Thread clientBalanceThread;
    public static Thread transactionThread;
    public static Thread voidThread;
    public static Thread evPaymentThread;
    public static Thread paymentCodeThread;
    public static Thread offlineTransactionsThread;
    public static Thread storeStatementThread;
    public static Thread onlineTransactionsThread;
    public static Thread salesmanPaymentsThread;
    public static Thread salesmanCodeThread;
    public static Thread qrCodeThread;
    public static Thread reportListThread;
    public static Thread settingsThread;
    public static Thread lastTransactionsThread;
    public static Thread confirmSaleThread;
    public static Thread storeProvidersThread;

    /**
     * Loads the category list for the parent store of the cached terminal through
     * fetchStoreProviders. A null callback makes the call silent: the request still runs, but
     * there is no dialog and no callback. As with every runAsync caller here, onComplete reaches
     * the callback only when an earlier load of the same kind is still alive. A load that actually
     * starts ends in onLoaded or onError.
     */
    public static synchronized void loadStoreProviders(Activity activity, ProviderListCallback callback) {
        boolean selfTriggered = callback != null;
        runAsync(activity, storeProvidersThread, selfTriggered, new TaskHandler() {
            @Override
            public void releaseThread() {
                storeProvidersThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return storeProvidersThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) throws Exception {
                return new Object[]{fetchStoreProviders(activity, prefs)};
            }
        });
    }

    @SneakyThrows
    public static void validatePhoneIdentity(Activity activity, PhoneIdentityValidation phoneIdentity) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.IdentityValidationApi.class).validateIdentity(phoneIdentity).execute();
            if (response.code() == 200) return;
            error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        // This is the shared tail of every ErrorCodeException method in the class. An error with
        // an empty message is replaced by one that keeps the same code and carries the generic
        // error-occurred text, so callers get a message they can show. The throw sits outside the
        // try, so the catch above never intercepts it.
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Downloads one logo image by id and decodes it. Returns null on a non-200 status, on any
     * caught exception, or when BitmapFactory cannot decode the bytes. syncLogos treats null as
     * "leave this logo out of the report".
     */
    public static Bitmap fetchLogoBitmap(Activity activity, String logoId) {
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.LogoApi.class).getLogo(logoId).execute();
            if (response.code() == 200) {
                // try-with-resources closes the response body after decoding, including when
                // decodeStream returns null.
                try (ResponseBody body = (ResponseBody) response.body()) {
                    return BitmapFactory.decodeStream(body.byteStream());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the transaction number to VoidSubmitApi.submitVoid and returns the ClientBalance from
     * the reply. A 200 with no body also counts as an error, so a return from this method is never
     * null. voidTransaction builds the local void ticket from this balance.
     */
    @SneakyThrows
    public static ClientBalance fetchBalanceByNumber(Activity activity, String transactionNumber) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.VoidSubmitApi.class).submitVoid(transactionNumber, "null").execute();
            if (response.code() == 200) {
                ClientBalance feedback = (ClientBalance) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Looks up a balance through MagneticCardApi with the identification's authentication type and
     * both identity fields. It follows the same rule as the other fetchers: only a 200 with a body
     * returns.
     */
    @SneakyThrows
    public static ClientBalance fetchClientBalance(Activity activity, Identification identification) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.MagneticCardApi.class)
                    .magneticCardLookup(identification.getAuthenticationType(), identification.getIdentity1(), identification.getIdentity2()).execute();
            if (response.code() == 200) {
                ClientBalance feedback = (ClientBalance) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Runs the server-side void and then records it locally. onLoaded receives both the server
     * balance and the Transaction2 already inserted into the ticket table. The callback is always
     * treated as present, so it must not be null.
     */
    public static synchronized void voidTransaction(Activity activity, String transactionNumber, ClientBalancePaymentCallback callback) {
        runAsync(activity, voidThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                voidThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return voidThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((ClientBalance) result[0], (Transaction2) result[1]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                // If the server call throws, createVoidTransaction is never reached and no local
                // void ticket is written. If the local step throws after the server call
                // succeeded, onError is still what the callback sees.
                ClientBalance balance = fetchBalanceByNumber(activity, transactionNumber);
                return new Object[]{balance, createVoidTransaction(activity, transactionNumber, balance)};
            }
        });
    }

    /**
     * Reads a client balance for the given identification and hands it to onLoaded. The callback
     * is required and a progress dialog is shown while the device is online.
     */
    public static synchronized void loadClientBalance(Activity activity, Identification identification, ClientBalanceCallback callback) {
        runAsync(activity, clientBalanceThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                clientBalanceThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return clientBalanceThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((ClientBalance) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchClientBalance(activity, identification)};
            }
        });
    }

    /**
     * Builds a void ticket from the server's balance and inserts it into the ticket table. The
     * ticket's own transaction number is the server's store transaction number. productName
     * carries the number of the ticket being voided, the same value used for the lookup below. Any
     * exception, including one from a null clientBalance, is rethrown as an ErrorCodeException
     * with the usual empty-message fallback.
     */
    @SneakyThrows
    public static Transaction2 createVoidTransaction(Activity activity, String ticketStoreTransNumber, ClientBalance clientBalance) {
        try {
            Transaction2 trans = new Transaction2();
            trans.setType(Transaction2.TransactionType.VOID_TRANSACTION.getCode());
            trans.setTransNumber(clientBalance.getStoreTransNb());
            trans.setAmount(clientBalance.getTransactionAmount());
            // The timestamp comes from the device clock and may be moved forward below.
            trans.setTransDate(new Date().getTime());
            trans.setStatus(Transaction2.TransactionStatus.DONE.getCode());
            trans.setProductName(ticketStoreTransNumber);
            // cellNb joins the masked card number and the card expiration with
            // ApiEndpoints.separator.
            trans.setCellNb(AppUtils.maskString(clientBalance.getCardNumber(), 4, false) + ApiEndpoints.separator + clientBalance.getCardExpiration());

            // Looks up the original ticket by the number being voided. When no local ticket has
            // that number the result is null, and the server values are kept unchanged.
            Transaction2 previousTrans = TicketDao.getByTransNb(activity, ticketStoreTransNumber);

            // Date example: if the original ticket is at 1,000,000 ms and the device clock reads
            // 990,000 ms, the void gets 1,030,000 ms, which is 30 seconds after the original. A
            // clock reading of 1,200,000 ms is left unchanged because it is already later.
            if (previousTrans != null) {
                // A server amount of exactly 0.0 counts as missing and is replaced by the original
                // ticket's amount. Any other value, negative ones included, is kept.
                if (trans.getAmount() == 0.0) trans.setAmount(previousTrans.getAmount());
                if (TextUtils.isEmpty(trans.getCellNb())) trans.setCellNb(previousTrans.getCellNb());
                // keep the void after the original transaction in date order
                if (trans.getTransDate() < previousTrans.getTransDate()) trans.setTransDate(previousTrans.getTransDate() + TimeUnit.SECONDS.toMillis(30L));
            }

            // The insert happens before the method returns, so by the time onLoaded runs the
            // ticket is already stored.
            TicketDao.insert(activity, trans, true);

            return trans;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCodeException error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
            throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
        }
    }

    /**
     * Lists online transactions for the cached store between fromDate and toDate. The dates are
     * passed through as strings without parsing or checking. prefs must hold terminal info:
     * without it, getStoreId fails inside the try and the failure comes out as an
     * ErrorCodeException.
     */
    @SneakyThrows
    public static ArrayList fetchOnlineTransactions(Activity activity, SessionPrefs prefs, String fromDate, String toDate) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.OnlineTransactionApi.class)
                    .getOnlineTransactions(prefs.getTerminalInfo().getStoreId(), fromDate, toDate).execute();
            if (response.code() == 200) {
                ArrayList feedback = (ArrayList) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * runOnBackground decides only whether a progress dialog is shown; the fetch always runs on a
     * new worker thread. A dialog appears only when the callback is non-null, runOnBackground is
     * true and the device is online. With a null callback the list is fetched and dropped.
     */
    public static synchronized void loadOnlineTransactions(Activity activity, String fromDate, String toDate, boolean runOnBackground, OnlineTransactionsCallback callback) {
        boolean selfTriggered = callback != null;
        runTask(activity, onlineTransactionsThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                onlineTransactionsThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return onlineTransactionsThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchOnlineTransactions(activity, prefs, fromDate, toDate)};
            }
        });
    }

    /**
     * Follows the same flow as the online list, but is backed by fetchOfflineTransactions, which
     * reads StockOutApi for the cached store.
     */
    public static synchronized void loadOfflineTransactions(Activity activity, String fromDate, String toDate, boolean runOnBackground, OfflineTransactionsCallback callback) {
        boolean selfTriggered = callback != null;
        runTask(activity, offlineTransactionsThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                offlineTransactionsThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return offlineTransactionsThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchOfflineTransactions(activity, prefs, fromDate, toDate)};
            }
        });
    }

    /**
     * Unlike the ErrorCodeException fetchers, any failure here becomes a plain Exception with the
     * products-sync message, whether it is a non-200 status or a caught exception. A 200 with no
     * body returns null instead of throwing. syncProducts accepts the null and adds the thrown
     * message to its error list.
     */
    public static ArrayList fetchSyncedProducts(Activity activity) throws Exception {
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.ProductApi.class).getProducts().execute();
            if (response.code() == 200) {
                return (ArrayList) response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_syncing_products_failed));
    }

    /**
     * Uses the same failure rule as fetchSyncedProducts but with the providers-sync message. A 200
     * without a body returns null, and syncProviders then does nothing.
     */
    public static ArrayList fetchSyncedProviders(Activity activity) throws Exception {
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.ProviderApi.class).getProviders().execute();
            if (response.code() == 200) {
                return (ArrayList) response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_syncing_providers_failed));
    }

    /**
     * Loads the partner's latest transactions for the cached store. runOnBackground and a null
     * callback behave as in loadOnlineTransactions.
     */
    public static synchronized void loadLastTransactions(Activity activity, boolean runOnBackground, LastTransactionsCallback callback) {
        boolean selfTriggered = callback != null;
        runTask(activity, lastTransactionsThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                lastTransactionsThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return lastTransactionsThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchPartnerLastTransactions(activity, prefs)};
            }
        });
    }

    /**
     * Reads the latest transactions for the store id held in the cached terminal info, using the
     * fixed second argument shown. Missing terminal info fails inside the try and is reported as
     * an ErrorCodeException.
     */
    @SneakyThrows
    public static ArrayList fetchPartnerLastTransactions(Activity activity, SessionPrefs prefs) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.PartnerLastTransactionsApi.class)
                    .getLastTransactions(prefs.getTerminalInfo().getStoreId(), "10").execute();
            if (response.code() == 200) {
                ArrayList feedback = (ArrayList) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * status is passed unchanged to fetchReportPayments, where only the exact value PENDING
     * narrows the list. A null callback runs the request with no dialog and no result delivery.
     */
    public static synchronized void loadReportPayments(Activity activity, String fromDate, String toDate, String status, boolean runOnBackground, ReportListCallback callback) {
        boolean selfTriggered = callback != null;
        runTask(activity, reportListThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                reportListThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return reportListThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchReportPayments(activity, prefs, fromDate, toDate, status)};
            }
        });
    }

    /**
     * Fetches the store statement for the cached store and date range, with the fourth query
     * argument sent as null. Only a 200 with a body returns.
     */
    @SneakyThrows
    public static StoreStatement fetchStoreStatement(Activity activity, SessionPrefs prefs, String fromDate, String toDate) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.StoreStatementApi.class)
                    .getStoreStatement(prefs.getTerminalInfo().getStoreId(), fromDate, toDate, null).execute();
            if (response.code() == 200) {
                StoreStatement feedback = (StoreStatement) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Loads the store statement and delivers it through onLoaded. The dialog and null-callback
     * rules are the same as for the other runTask loaders.
     */
    public static synchronized void loadStoreStatement(Activity activity, String fromDate, String toDate, boolean runOnBackground, StoreStatementCallback callback) {
        boolean selfTriggered = callback != null;
        runTask(activity, storeStatementThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                storeStatementThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return storeStatementThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((StoreStatement) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchStoreStatement(activity, prefs, fromDate, toDate)};
            }
        });
    }

    /**
     * Queries StorePaymentApi.getStorePayments with the cached store id and the date range, and
     * returns the list unchanged.
     */
    @SneakyThrows
    public static ArrayList fetchSalesmanPayments(Activity activity, SessionPrefs prefs, String fromDate, String toDate) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.StorePaymentApi.class)
                    .getStorePayments(prefs.getTerminalInfo().getStoreId(), fromDate, toDate).execute();
            if (response.code() == 200) {
                ArrayList feedback = (ArrayList) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Wraps fetchSalesmanPayments with the usual runTask flow. The result list goes to onLoaded
     * only when a callback was given.
     */
    public static synchronized void loadSalesmanPayments(Activity activity, String fromDate, String toDate, boolean runOnBackground, SalesmanPaymentsCallback callback) {
        boolean selfTriggered = callback != null;
        runTask(activity, salesmanPaymentsThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                salesmanPaymentsThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return salesmanPaymentsThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchSalesmanPayments(activity, prefs, fromDate, toDate)};
            }
        });
    }

    /**
     * Reads the stock-out list for the cached store and date range through StockOutApi.
     * loadOfflineTransactions delivers it.
     */
    @SneakyThrows
    public static ArrayList fetchOfflineTransactions(Activity activity, SessionPrefs prefs, String fromDate, String toDate) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.StockOutApi.class)
                    .getStockOut(prefs.getTerminalInfo().getStoreId(), fromDate, toDate).execute();
            if (response.code() == 200) {
                ArrayList feedback = (ArrayList) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Picks the query by the terminal's salesman flag, then optionally filters the result. Only a
     * status equal to PENDING, compared case-sensitively, triggers the filter; any other non-null
     * value returns the full list. Each payment's own status is compared in lower case, so Pending
     * and PENDING both match. Example: with status PENDING and payments marked Pending, PAID and
     * pending, the first and third are returned.
     */
    @SneakyThrows
    public static ArrayList fetchReportPayments(Activity activity, SessionPrefs prefs, String fromDate, String toDate, String status) {
        ErrorCodeException error;
        try {
            // Both branches below call the same SalesmanPaymentsApi method and differ only in the
            // first argument.
            ApiFactory.SalesmanPaymentsApi api = ApiFactory.createBackofficeService(activity).create(ApiFactory.SalesmanPaymentsApi.class);
            TerminalInfo terminalInfo = prefs.getTerminalInfo();
            // salesmen query by their vendor id, stores with -1
            Response response = (terminalInfo.getIsSalesman()
                    ? api.getSalesmanPayments(terminalInfo.getVendorID(), fromDate, toDate, terminalInfo.getStoreId())
                    : api.getSalesmanPayments(-1L, fromDate, toDate, terminalInfo.getStoreId())).execute();
            if (response.code() == 200) {
                ArrayList feedback = (ArrayList) response.body();
                ArrayList pendingPayments = new ArrayList<>();
                if (feedback != null) {
                    // The filtered list is always a new ArrayList. Without the filter, the
                    // server's list object itself is returned.
                    if (status.equals("PENDING")) {
                        for (StoreReportPayment payment : (ArrayList<StoreReportPayment>) feedback) {
                            if (payment.getStatus().toLowerCase().equals("pending")) pendingPayments.add(payment);
                        }
                        return pendingPayments;
                    }
                    return feedback;
                }
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Lists logo changes from the server. Any failure becomes a plain Exception with the message
     * shown, and a 200 without a body returns null. syncLogos catches both without passing them
     * on.
     */
    public static ArrayList fetchSyncedLogos(Activity activity) throws Exception {
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.LogoApi.class).getLogos().execute();
            if (response.code() == 200) {
                return (ArrayList) response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_syncing_products_failed));
    }

    /**
     * Asks VoidPreviewApi for the transaction behind a number and returns the server's
     * Transaction. Nothing is written locally, unlike voidTransaction.
     */
    @SneakyThrows
    public static Transaction fetchTransaction(Activity activity, String transactionNumber) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.VoidPreviewApi.class).previewVoid(transactionNumber, "null").execute();
            if (response.code() == 200) {
                Transaction feedback = (Transaction) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Loads the void preview for one transaction number and hands it to onLoaded. The callback is
     * required.
     */
    public static synchronized void loadTransaction(Activity activity, String transactionNumber, TransactionCallback callback) {
        runAsync(activity, transactionThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                transactionThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return transactionThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((Transaction) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchTransaction(activity, transactionNumber)};
            }
        });
    }

    /**
     * Builds a Transfer from the purchase request for the GsmTransferApi. No coupon PIN is ever
     * sent. Errors follow the same rules as the other calls, without the try-again-later remapping
     * that makePayment does.
     */
    @SneakyThrows
    public static Payment makeTransfer(Activity activity, PurchaseRequest request) {
        ErrorCodeException error;
        try {
            ApiFactory.GsmTransferApi api = ApiFactory.createBackofficeService(activity).create(ApiFactory.GsmTransferApi.class);

            Transfer trans = new Transfer();
            trans.setIdentification(request.identification);
            trans.setProductId(request.catalogProducts.getProductId());
            trans.setQuantity(request.quantity);
            trans.setPaymentMethod(request.paymentMethod.getId());
            trans.setCouponPinCode(null);
            trans.setCellNbTo(request.phoneNumber);
            // The amount field receives the quantity value, so on the transfer path quantity
            // carries the amount to send.
            trans.setAmount(request.quantity);

            Response response = api.gsmTransfer(trans).execute();

            if (response.code() == 200) {
                Payment feedback = (Payment) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Opens a server session and, on 200, writes credentials.password into both password slots of
     * prefs and marks the user logged in. It runs after login, which has already replaced
     * credentials.password with its encrypted form, so the encrypted value is what gets stored.
     */
    @SneakyThrows
    public static void storeCredentials(Activity activity, SessionPrefs prefs, Credentials credentials) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.SessionApi.class).openSession().execute();
            if (response.code() == 200) {
                // Both setters receive the same value. Any difference between the two stored forms
                // comes from SessionPrefs.
                prefs.setEncryptedPassword(credentials.password);
                prefs.setPasswordDoubleEncrypted(credentials.password);
                prefs.setLoggedIn(true);
                return;
            }
            error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Chooses the sequence from SessionPrefs.isValidated. An unvalidated terminal activates the
     * account and then logs in; a validated one logs in and then opens a session through
     * storeCredentials. activate works on a copy and encrypts it itself, while storeCredentials
     * stores whatever login left in credentials.password, so swapping the calls inside either
     * branch changes what is sent or stored.
     */
    public static synchronized void synchronizeAfterLogin(Activity activity, Credentials credentials, SyncCallback callback) {
        boolean selfTriggered = callback != null;
        runAsync(activity, loginThread, selfTriggered, new TaskHandler() {
            @Override
            public void releaseThread() {
                loginThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return loginThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onSuccess();
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                // If activate throws, login is not attempted and the callback gets onError. prefs
                // stays unvalidated, so the next call takes this branch again.
                if (!prefs.isValidated()) {
                    activate(activity, prefs, credentials);
                    login(activity, prefs, credentials);
                } else {
                    login(activity, prefs, credentials);
                    storeCredentials(activity, prefs, credentials);
                }
                // The null result is posted to onResult, which ignores its arguments and calls
                // onSuccess.
                return null;
            }
        });
    }

    /**
     * Pays a partner bill with the given Transfer through PartnerPayBillApi and returns the
     * resulting ClientBalance. A 200 without a body is an error.
     */
    @SneakyThrows
    public static ClientBalance transferBalance(Activity activity, Transfer transfer) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.PartnerPayBillApi.class).payPartnerBill(transfer).execute();
            if (response.code() == 200) {
                ClientBalance feedback = (ClientBalance) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Performs the transfer and then confirms and records it. onTransferred receives the server
     * balance and the stored PARTNER_PAY_BILL ticket. The callback is required.
     */
    public static synchronized void transferAmount(Activity activity, Transfer transfer, TransferCallback callback) {
        runAsync(activity, transferThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                transferThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return transferThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onTransferred((ClientBalance) result[0], (Transaction2) result[1]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                // The transfer has completed on the server before the confirmation call runs. If
                // fetchConfirmationForPaymentParams then throws, the callback still gets onError
                // and no local ticket is written.
                ClientBalance balance = transferBalance(activity, transfer);
                PaymentParams params = new PaymentParams();
                params.storeTransNumber = balance.getStoreTransNb();
                params.paymentMethod = PaymentMethod.get(transfer.getPaymentMethod());
                // Prefers the card number the server returned. When that is null or empty, it
                // falls back to identity1 of the transfer's identification, so the ticket still
                // has a card reference to mask.
                if (!TextUtils.isEmpty(balance.getCardNumber())) {
                    params.cardNumber = balance.getCardNumber();
                } else {
                    params.cardNumber = transfer.getIdentification().getIdentity1();
                }
                params.cardExpiration = balance.getCardExpiration();
                return new Object[]{balance, fetchConfirmationForPaymentParams(activity, params)};
            }
        });
    }

    /**
     * Gets a transaction number from one of two sources and confirms it. A non-null payBillRequest
     * takes priority; otherwise qrValue is exchanged for a number through qrCode. When both are
     * null, confirmSale is called with a null number. A null callback still runs the whole payment
     * but reports nothing.
     */
    public static synchronized void processBillPayment(Activity activity, VRTmodel.PayBillRequest payBillRequest, String qrValue, ConfirmSaleCallback callback) {
        boolean selfTriggered = callback != null;
        runAsync(activity, confirmSaleThread, selfTriggered, new TaskHandler() {
            @Override
            public void releaseThread() {
                confirmSaleThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return confirmSaleThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((VRTmodel.ConfirmSaleResponse) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                new VRTmodel.PayBillResponse();
                String transactionNumber;
                // A failure in payBill or qrCode throws before confirmSale, so no confirmation is
                // attempted for a failed payment.
                if (payBillRequest != null) {
                    transactionNumber = payBill(activity, payBillRequest).getTransactionNumber();
                } else {
                    transactionNumber = qrValue != null ? qrCode(activity, qrValue) : null;
                }
                // The confirmation response is the only result delivered; the pay-bill response is
                // used only for its transaction number.
                return new Object[]{confirmSale(activity, transactionNumber)};
            }
        });
    }

    /**
     * Pays a bill with a payment code through BillPaymentCodeApi and returns the
     * PaymentCodePayResult. Only a 200 with a body returns.
     */
    @SneakyThrows
    public static PaymentCodePayResult payWithCode(Activity activity, PaymentCode paymentCode) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.BillPaymentCodeApi.class).payBillByCode(paymentCode).execute();
            if (response.code() == 200) {
                PaymentCodePayResult feedback = (PaymentCodePayResult) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Submits a payment code and delivers the server's result to onLoaded. The callback is
     * required.
     */
    public static synchronized void submitPaymentCode(Activity activity, PaymentCode paymentCode, PaymentCodeCallback callback) {
        runAsync(activity, paymentCodeThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                paymentCodeThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return paymentCodeThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((PaymentCodePayResult) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{payWithCode(activity, paymentCode)};
            }
        });
    }

    /**
     * firstId and secondId are passed unchanged, in that order, to sendSettings. onSuccess gets no
     * data because the call returns nothing.
     */
    public static synchronized void updateSettings(Activity activity, long firstId, long secondId, boolean enabled, SettingsCallback callback) {
        runAsync(activity, settingsThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                settingsThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return settingsThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onSuccess();
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                sendSettings(activity, firstId, secondId, enabled);
                return null;
            }
        });
    }

    /**
     * Sends enabled as the string T or F along with both ids. Only a 200 counts as success, and
     * the body is ignored.
     */
    @SneakyThrows
    public static void sendSettings(Activity activity, long firstId, long secondId, boolean enabled) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.AcceptSalesmanPaymentApi.class)
                    .acceptSalesmanPayment(firstId, secondId, enabled ? "T" : "F").execute();
            if (response.code() == 200) return;
            error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Reports logo sync results back to the server. Returns true for any 2xx status through
     * isSuccessful, false for any other status or a caught exception, and does not rethrow.
     * syncLogos ignores the return value.
     */
    public static boolean postSyncedLogos(Activity activity, ArrayList syncLogos) {
        try {
            return ApiFactory.createBackofficeService(activity).create(ApiFactory.LogoApi.class).uploadLogo(syncLogos).execute().isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Acknowledges delivered product ids. Anything other than exactly 200, including a caught
     * exception, is thrown as a plain Exception with the post-products message, which syncProducts
     * adds to its error list.
     */
    public static void postProductFeedback(Activity activity, ProductFeedback feedbackProduct) throws Exception {
        try {
            if (ApiFactory.createBackofficeService(activity).create(ApiFactory.ProductApi.class).postProduct(feedbackProduct).execute().code() == 200) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_post_products_failed));
    }

    /**
     * Acknowledges delivered provider ids under the same rule as postProductFeedback. Its failure
     * message lands in syncProviders' error list.
     */
    public static void postProviderFeedback(Activity activity, ProviderFeedback feedbackProvider) throws Exception {
        try {
            if (ApiFactory.createBackofficeService(activity).create(ApiFactory.ProviderApi.class).postProvider(feedbackProvider).execute().code() == 200) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_post_providers_failed));
    }

    /**
     * Sends the transaction to TransactionPreviewApi and returns the server's
     * ConfirmationFeedback. Unlike the fetchConfirmation methods, nothing is stored locally.
     */
    @SneakyThrows
    public static ConfirmationFeedback confirmTransaction(Activity activity, Transaction transaction) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.TransactionPreviewApi.class).previewTransaction(transaction).execute();
            if (response.code() == 200) {
                ConfirmationFeedback feedback = (ConfirmationFeedback) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Previews a transaction and hands the feedback to onConfirmed. The callback is required.
     */
    public static synchronized void loadConfirmation(Activity activity, Transaction transaction, ConfirmationCallback callback) {
        runAsync(activity, confirmationThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                confirmationThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return confirmationThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onConfirmed((ConfirmationFeedback) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{confirmTransaction(activity, transaction)};
            }
        });
    }

    /**
     * Creates the account from the activation code. On 200 it records the user, the encrypted
     * password and the validated and logged-in flags in prefs. It works on a copy, so the caller's
     * Credentials stay as they were; login, which runs next in synchronizeAfterLogin, trims and
     * encrypts them itself.
     */
    @SneakyThrows
    public static void activate(Activity activity, SessionPrefs prefs, Credentials credentials) {
        ErrorCodeException error;
        try {
            ApiFactory.AccountApi api = ApiFactory.createBackofficeService(activity).create(ApiFactory.AccountApi.class);
            Credentials encryptedCredentials = credentials.copy();
            encryptedCredentials.username = encryptedCredentials.username.trim();
            encryptedCredentials.password = encryptedCredentials.password.trim();
            // The same encrypted string goes into the Activation request and into both password
            // slots of prefs on success.
            String encrptedPwrd = encryptedCredentials.password = CryptoHelper.getInstance().encrypt(encryptedCredentials.password);
            Response response = api.createAccount(new Activation(encryptedCredentials.activationCode, encryptedCredentials.username, encrptedPwrd)).execute();
            int code = response.code();
            if (code == 200) {
                prefs.setUser(encryptedCredentials.username);
                prefs.setEncryptedPassword(encryptedCredentials.password);
                prefs.setPasswordDoubleEncrypted(encryptedCredentials.password);
                prefs.setValidated(true);
                prefs.setLoggedIn(true);
                return;
            }
            error = AppUtils.parseErrorResponse(response);
            // A 401 keeps the server's error code but replaces the message with the invalid
            // username or password text. Other statuses keep the parsed error.
            if (code == 401) error = new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_invalid_username_or_password));
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * amount is parsed with the default-locale NumberFormat and resent as a Java double string. In
     * an English locale, 1,234.5 becomes 1234.5 and 12 is sent as 12.0. parse stops at the first
     * character it cannot use, so 12abc gives 12.0, while text with no leading number throws
     * ParseException, which takes the usual error path.
     */
    @SneakyThrows
    public static SalesmanPaymentCode fetchSalesmanPaymentCode(Activity activity, String amount, SessionPrefs prefs) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.GenerateCodeApi.class)
                    .generateCode("-1", String.valueOf(NumberFormat.getNumberInstance().parse(amount).doubleValue())).execute();
            if (response.code() == 200) {
                SalesmanPaymentCode feedback = (SalesmanPaymentCode) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Sends identity1 and identity2 through CardActivationApi.activateCard and returns the
     * ClientBalance from the reply. loadIdentityBalance calls it after the optional phone
     * validation.
     */
    @SneakyThrows
    public static ClientBalance fetchBalanceByIdentity(Activity activity, Identification identification) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.CardActivationApi.class)
                    .activateCard(identification.getIdentity1(), identification.getIdentity2()).execute();
            if (response.code() == 200) {
                ClientBalance feedback = (ClientBalance) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Requests a payment code for the given amount text and delivers it to onLoaded. The callback
     * is required.
     */
    public static synchronized void loadSalesmanPaymentCode(Activity activity, String amount, SalesmanCodeCallback callback) {
        runAsync(activity, salesmanCodeThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                salesmanCodeThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return salesmanCodeThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((SalesmanPaymentCode) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchSalesmanPaymentCode(activity, amount, prefs)};
            }
        });
    }

    /**
     * Validates the phone identity when one is given, then loads the balance for the
     * identification. The callback is required.
     */
    public static synchronized void loadIdentityBalance(Activity activity, BalanceRequest request, IdentityBalanceCallback callback) {
        runAsync(activity, identityBalanceThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                identityBalanceThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return identityBalanceThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((ClientBalance) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                // Phone validation is optional. When present it runs first, and its failure throws
                // before the balance request is sent.
                PhoneIdentityValidation phoneValidation = request.phoneValidation;
                if (phoneValidation != null) {
                    validatePhoneIdentity(activity, phoneValidation);
                }
                return new Object[]{fetchBalanceByIdentity(activity, request.identification)};
            }
        });
    }

    /**
     * Purchases an EV transaction. The body is read as raw JSON, so a 200 can still be a business
     * failure. Only a "code" of "0000" parses as an EVPayment.
     */
    @SneakyThrows
    public static EVPayment createEvPayment(Activity activity, EVTransaction evTransaction) {
        ErrorCodeException error;
        try {
            // The request goes through the service built by createProductionService, not the
            // back-office service used by most calls here.
            Response response = ApiFactory.createProductionService(activity).create(ApiFactory.PurchaseApi.class).purchase(evTransaction).execute();
            if (response.code() == 200) {
                ResponseBody feedback = (ResponseBody) response.body();
                if (feedback != null) {
                    // string() consumes the body, so the same text is reused for the code check
                    // and for either parse below.
                    String json = feedback.string();
                    // getString throws JSONException when the body is not a JSON object or has no
                    // code field. That lands in the catch and becomes an ErrorCodeException built
                    // from getErrorMessage.
                    if (!new JSONObject(json).getString("code").equals("0000")) {
                        EVErrorInfo errorInfo = (EVErrorInfo) AppUtils.parseJson(json, EVErrorInfo.class);
                        // The server's business code and message are kept in the thrown error.
                        error = new ErrorCodeException(errorInfo.getCode(), errorInfo.getMessage());
                    } else {
                        return (EVPayment) AppUtils.parseJson(json, EVPayment.class);
                    }
                } else error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Confirms a bill sale by transaction number through VrtApi on the service from
     * createSandboxService, and returns the ConfirmSaleResponse. A null number is sent as given.
     */
    @SneakyThrows
    public static VRTmodel.ConfirmSaleResponse confirmSale(Activity activity, String transactionNumber) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createSandboxService(activity).create(ApiFactory.VrtApi.class).confirmSale(transactionNumber).execute();
            if (response.code() == 200) {
                VRTmodel.ConfirmSaleResponse feedback = (VRTmodel.ConfirmSaleResponse) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Buys an EV voucher, stores it as an ONLINE_VOUCHER ticket and hands both to
     * onPaymentSuccess. The callback is required.
     */
    public static synchronized void payEvTransaction(Activity activity, EVTransaction evTransaction, CatalogProducts catalogProducts, EvPaymentCallback callback) {
        runAsync(activity, evPaymentThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                evPaymentThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return evPaymentThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onPaymentSuccess((EVPayment) result[0], (Transaction2) result[1]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                // The ticket is written only after createEvPayment has returned, which happens
                // only for code 0000. A rejected purchase therefore leaves no local ticket.
                EVPayment payment = createEvPayment(activity, evTransaction);
                Transaction2 trans = new Transaction2(payment.getStoreTransNumber(), Transaction2.TransactionType.ONLINE_VOUCHER.getCode(), evTransaction, payment);
                // The ticket's currency comes from getCurrencyOc of the catalog product, not from
                // the payment reply.
                trans.setCurrency(catalogProducts.getCurrencyOc());
                TicketDao.insert(activity, trans, true);
                return new Object[]{payment, trans};
            }
        });
    }

    /**
     * Pays a bill through VrtApi on the sandbox-built service and returns the PayBillResponse. Its
     * transaction number feeds confirmSale.
     */
    @SneakyThrows
    public static VRTmodel.PayBillResponse payBill(Activity activity, VRTmodel.PayBillRequest payBillRequest) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createSandboxService(activity).create(ApiFactory.VrtApi.class).payBill(payBillRequest).execute();
            if (response.code() == 200) {
                VRTmodel.PayBillResponse feedback = (VRTmodel.PayBillResponse) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Runs a sale and then confirms and records it. A null callback still runs the sale and stores
     * the ticket, but reports nothing.
     */
    public static synchronized void purchase(Activity activity, PurchaseRequest request, PaymentCallback callback) {
        boolean selfTriggered = callback != null;
        runAsync(activity, paymentThread, selfTriggered, new TaskHandler() {
            @Override
            public void releaseThread() {
                paymentThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return paymentThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onPaymentSuccess((Payment) result[0], (Transaction2) result[1]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) throws Exception {
                Payment payment;
                // The three voucher and top-up types go through makePayment, DOLLAR_TRANSFER goes
                // through makeTransfer, and any other type fails with the unknown message. A null
                // serviceType makes the enum switch throw NullPointerException, which also ends in
                // onError.
                switch (request.serviceType) {
                    case E_VOUCHER_VOUCHER:
                    case E_VOUCHER_DTU:
                    case TOP_UP_TRANSFER:
                        payment = makePayment(activity, request);
                        break;
                    case DOLLAR_TRANSFER:
                        payment = makeTransfer(activity, request);
                        break;
                    default:
                        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_unknown));
                }
                // fetchConfirmationForPayment reads the number from the request, so it must be
                // written back before that call. Otherwise the confirmation would use whatever
                // number the request held before.
                request.storeTransNumber = payment.getStoreTransNumber();
                // The Transaction2 is null when the confirmation has no item, and onPaymentSuccess
                // then receives a null ticket.
                return new Object[]{payment, fetchConfirmationForPayment(activity, request)};
            }
        });
    }

    /**
     * Exchanges a scanned QR value for a transaction number. The response body is cast directly to
     * String.
     */
    @SneakyThrows
    public static String qrCode(Activity activity, String qrValue) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createSandboxService(activity).create(ApiFactory.VrtApi.class).qrCode(qrValue).execute();
            if (response.code() == 200) {
                String feedback = (String) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Sends only paymentCodeGuid from the PaymentCode and returns the server's
     * SalesmanResultPaymentQRCode.
     */
    @SneakyThrows
    public static SalesmanResultPaymentQRCode fetchSalesmanPaymentQRCode(Activity activity, PaymentCode paymentCode) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.AddSalesmanPaymentApi.class)
                    .addSalesmanPayment(paymentCode.paymentCodeGuid).execute();
            if (response.code() == 200) {
                SalesmanResultPaymentQRCode feedback = (SalesmanResultPaymentQRCode) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Trims both fields and replaces credentials.password with its encrypted form in place, so the
     * caller's object is changed. The token request sends the SHA-256 Base64 digest of that
     * encrypted value, with the literal grant type password. On success the token, its expires_in
     * and the issue time are saved in prefs.
     */
    @SneakyThrows
    public static void login(Activity activity, SessionPrefs prefs, Credentials credentials) {
        ErrorCodeException error;
        try {
            // The trimming changes the caller's Credentials, so later steps such as
            // storeCredentials see the trimmed, encrypted values.
            credentials.username = credentials.username.trim();
            credentials.password = credentials.password.trim();
            String hashPwrd = AppUtils.sha256Base64(credentials.password = CryptoHelper.getInstance().encrypt(credentials.password));
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.TokenApi.class)
                    .requestToken("password", credentials.username, hashPwrd).execute();
            if (response.code() == 200) {
                BearerToken feedback = (BearerToken) response.body();
                if (feedback != null) {
                    // The issue time is the device clock when the reply arrives.
                    prefs.setTokenIssuedAt(new Date().getTime());
                    prefs.setAuthToken(feedback.access_token);
                    prefs.setTokenExpiresIn(feedback.expires_in);
                    // refreshInterceptor is called only when a CacheManager instance exists;
                    // without one, the token is only saved.
                    if (CacheManager.getInstance() != null) CacheManager.getInstance().refreshInterceptor();
                    return;
                }
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Requests the salesman QR payment data for a payment code and delivers it to onLoaded. The
     * callback is required.
     */
    public static synchronized void loadSalesmanPaymentQRCode(Activity activity, PaymentCode paymentCode, QrCodeCallback callback) {
        runAsync(activity, qrCodeThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                qrCodeThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return qrCodeThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((SalesmanResultPaymentQRCode) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchSalesmanPaymentQRCode(activity, paymentCode)};
            }
        });
    }

    /**
     * Reads card status by identity1 and identity2 through CardStatusApi. activateCard uses the
     * result to reject activated or empty cards.
     */
    @SneakyThrows
    public static Card fetchCardByIdentity(Activity activity, Identification identification) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.CardStatusApi.class)
                    .getCardStatus(identification.getIdentity1(), identification.getIdentity2()).execute();
            if (response.code() == 200) {
                Card feedback = (Card) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Asks VerificationCodeApi for a verification code for the phone identity and returns the
     * Verification reply.
     */
    @SneakyThrows
    public static Verification verifyIdentity(Activity activity, PhoneIdentity phoneIdentity) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.VerificationCodeApi.class).requestVerificationCode(phoneIdentity).execute();
            if (response.code() == 200) {
                Verification feedback = (Verification) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Confirms the sale for params.storeTransNumber and records it as a PARTNER_PAY_BILL ticket.
     * The ticket keeps the store transaction number; cellNb holds the masked card number and the
     * expiration joined by ApiEndpoints.separator.
     */
    @SneakyThrows
    public static Transaction2 fetchConfirmationForPaymentParams(Activity activity, PaymentParams params) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.SaleConfirmationApi.class).confirmSale(params.storeTransNumber).execute();
            if (response.code() == 200) {
                ConfirmationFeedback feedback = (ConfirmationFeedback) response.body();
                if (feedback != null) {
                    int type = Transaction2.TransactionType.PARTNER_PAY_BILL.getCode();
                    Transaction2 trans = new Transaction2(params.storeTransNumber, type, feedback);
                    trans.setCellNb(AppUtils.maskString(params.cardNumber, 4, true) + ApiEndpoints.separator + params.cardExpiration);
                    // The product name is e for SALE_PAY_CASH and u for every other payment
                    // method, null included.
                    trans.setProductName(params.paymentMethod == PaymentMethod.SALE_PAY_CASH ? "e" : "u");
                    TicketDao.insert(activity, trans, true);
                    return trans;
                }
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Checks the card when an identification is given, then requests a verification code for the
     * phone. The callback is required.
     */
    public static synchronized void activateCard(Activity activity, ActivationParams params, VerificationCallback callback) {
        runAsync(activity, cardActivationThread, true, new TaskHandler() {
            @Override
            public void releaseThread() {
                cardActivationThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return cardActivationThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onVerified((Verification) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) throws Exception {
                Identification identification = params.identification;
                // The card check runs only when an identification is given. An already activated
                // card, or a card whose account-point list is null or empty, stops the flow before
                // any verification code is requested.
                if (identification != null) {
                    Card card = fetchCardByIdentity(activity, identification);
                    if (card.isActivated())
                        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_card_already_activated));
                    if (card.getAccountPoints() == null || card.getAccountPoints().size() == 0)
                        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_invalid_card));
                }
                return new Object[]{verifyIdentity(activity, params.phoneIdentity)};
            }
        });
    }

    /**
     * Confirms the sale and stores it as a ticket typed by request.serviceType. A confirmation
     * with no item returns null and stores nothing. The feedback's currency is overwritten with
     * the catalog product's currency before the ticket is built, so request.catalogProducts must
     * be set.
     */
    @SneakyThrows
    public static Transaction2 fetchConfirmationForPayment(Activity activity, PurchaseRequest request) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.SaleConfirmationApi.class).confirmSale(request.storeTransNumber).execute();
            if (response.code() == 200) {
                ConfirmationFeedback feedback = (ConfirmationFeedback) response.body();
                if (feedback != null) {
                    if (feedback.getItem() == null) return null;
                    Transaction2.TransactionType transType = request.serviceType;
                    // A null service type stores the ticket with type -1.
                    int type = transType != null ? transType.getCode() : -1;
                    feedback.setCurrency(request.catalogProducts.getCurrency());
                    Transaction2 trans = new Transaction2(request.storeTransNumber, type, feedback);
                    TicketDao.insert(activity, trans, true);
                    return trans;
                }
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else {
                error = AppUtils.parseErrorResponse(response);
                // A failure whose message equals the please-try-again-later text is replaced by
                // the check-last-transactions-report text. The replacement is built from the
                // message alone and drops the parsed code. The catch below applies the same rule
                // to exceptions.
                if (activity.getString(MerchantStrings.tlpmerchant_msg_please_try_again_later).equals(error.getMessage())) error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_check_last_trans_rep));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
            if (activity.getString(MerchantStrings.tlpmerchant_msg_please_try_again_later).equals(error.getMessage())) error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_check_last_trans_rep));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Fetches this terminal's info, stores it in prefs and returns it. A 401 is re-coded as
     * ERR_UNAUTHORIZED. syncData calls this before the catalog sync, and syncTerminalInfo calls it
     * when no cached copy is used.
     */
    @SneakyThrows
    public static TerminalInfo fetchTerminalInfo(Activity activity, SessionPrefs prefs) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.TerminalInfoApi.class).getTerminalInfo().execute();
            int code = response.code();
            if (code == 200) {
                TerminalInfo feedback = (TerminalInfo) response.body();
                if (feedback != null) {
                    // A contact mobile that is non-empty after trimming replaces storeTel,
                    // untrimmed. A null, empty or whitespace-only value leaves storeTel as the
                    // server sent it. Example: " 12" replaces it with " 12", while "   " does not.
                    if (!TextUtils.isEmpty(feedback.getContactMobile()) && feedback.getContactMobile().trim().length() > 0) feedback.setStoreTel(feedback.getContactMobile());
                    prefs.setTerminalInfo(feedback);
                    return feedback;
                }
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else {
                error = AppUtils.parseErrorResponse(response);
                // The parsed message is kept, but the code becomes ERR_UNAUTHORIZED. syncData's
                // onError then passes the error through whenever ErrorCode.isKnownCode accepts
                // that code.
                if (code == 401) error = new ErrorCodeException(ErrorCode.ERR_UNAUTHORIZED.getCode(), error.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Always passes runOnBackground as true, so a self-triggered task shows the progress dialog
     * whenever the device is online.
     */
    public static void runAsync(Activity activity, Thread thread, boolean selfTriggered, TaskHandler handler) {
        runTask(activity, thread, selfTriggered, true, handler);
    }

    /**
     * This is the non-forced variant. When terminal info is already cached it fires onSkipped
     * instead of calling the server.
     */
    public static void loadTerminalInfo(Activity activity, TerminalInfoCallback callback) {
        syncTerminalInfo(activity, callback, false);
    }

    /**
     * This is the common engine for every task. In order, it refuses if the passed thread is
     * alive, asks shouldSkip on the calling thread, checks connectivity, shows the dialog for
     * self-triggered background tasks, then starts a new thread from createThread. onFinished,
     * onResult and onError reach the handler through runOnUiThread.
     */
    public static void runTask(Activity activity, Thread thread, boolean selfTriggered, boolean runOnBackground, TaskHandler handler) {
        // The check uses the Thread value passed in, which each synchronized caller reads from its
        // static field. A finished task has already cleared that field in releaseThread, and a
        // thread that is no longer alive is treated like no thread.
        if (thread != null && thread.isAlive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.onFinished();
                }
            });
            return;
        }

        // prefs is fetched once on the calling thread and then shared by shouldSkip and the
        // worker.
        SessionPrefs prefs = SessionPrefs.getInstance(activity);

        // When shouldSkip returns true, runTask returns with no dialog, no thread and no callback.
        // A skipping handler must report to its caller itself, as syncTerminalInfo and loadBalance
        // do.
        if (handler.shouldSkip(prefs)) return;

        // This is a one-element array so the Runnable, created before the dialog is shown, can
        // read the dialog assigned later.
        final ProgressDialog[] shownDialog = new ProgressDialog[1];
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // doInBackground runs on the worker thread. Any Exception it throws, including
                    // ErrorCodeExceptions thrown through @SneakyThrows, is caught below and sent
                    // to onError with offline set to false.
                    Object[] result = handler.doInBackground(prefs);
                    // The dialog is dismissed on the worker thread before the result is posted, so
                    // the UI callback never sees it still showing. The condition matches the one
                    // at which the dialog was shown. A task without both flags shows no dialog and
                    // dismisses none.
                    if (selfTriggered && runOnBackground) AppUtils.dismissProgressDialog(activity, shownDialog[0]);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResult(result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (selfTriggered && runOnBackground) AppUtils.dismissProgressDialog(activity, shownDialog[0]);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e, false);
                        }
                    });
                } finally {
                    // releaseThread runs on the worker once the UI callback has been posted, not
                    // once it has run. A new task of the same kind can therefore start before the
                    // previous onResult or onError has executed.
                    handler.releaseThread();
                }
            }
        };

        // Connectivity is checked only once, before starting. A connection lost during the request
        // surfaces as an ordinary exception with offline set to false.
        if (AppUtils.isNetworkConnected(activity)) {
            if (selfTriggered && runOnBackground) shownDialog[0] = AppUtils.showProgressDialog(activity, null, activity.getString(MerchantStrings.tlpmerchant_processing), true, false);
            // createThread stores the thread in the caller's static field before start, so the
            // next synchronized caller finds it alive.
            handler.createThread(task).start();
        } else {
            // With no network there is no dialog and no thread. onError is posted with offline set
            // to true, which syncData passes through unchanged.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.onError(new Exception(activity.getString(MerchantStrings.tlpmerchant_msg_check_internet_connection)), true);
                }
            });
        }
    }

    /**
     * force set to true always fetches from the server. With force false, shouldSkip ends the call
     * early whenever prefs already holds terminal info.
     */
    public static synchronized void syncTerminalInfo(Activity activity, TerminalInfoCallback callback, boolean force) {
        boolean selfTriggered = callback != null;
        runAsync(activity, terminalInfoThread, selfTriggered, new TaskHandler() {
            @Override
            public void releaseThread() {
                terminalInfoThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return terminalInfoThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((TerminalInfo) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                // terminal info already cached and no forced refresh
                if (!force && prefs.getTerminalInfo() != null) {
                    // onSkipped is posted to the UI thread because shouldSkip runs on the caller's
                    // thread, which may not be the UI thread.
                    if (selfTriggered) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSkipped();
                            }
                        });
                    }
                    return true;
                }
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                return new Object[]{fetchTerminalInfo(activity, prefs)};
            }
        });
    }

    /**
     * Reads the store balance, sending storeId as its decimal string. Only a 200 with a body
     * returns.
     */
    @SneakyThrows
    public static Balance fetchBalance(Activity activity, long storeId) {
        ErrorCodeException error;
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.StoreBalanceApi.class).getStoreBalance(String.valueOf(storeId)).execute();
            if (response.code() == 200) {
                Balance feedback = (Balance) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else error = AppUtils.parseErrorResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * Builds a Transaction from the request and posts it to NewVersionSaleApi.
     * request.phoneNumber, paymentMethod and service must be non-null; a null one throws inside
     * the try and is reported as an ErrorCodeException. The returned Payment supplies the store
     * transaction number that purchase confirms next.
     */
    @SneakyThrows
    public static Payment makePayment(Activity activity, PurchaseRequest request) {
        ErrorCodeException error;
        try {
            ApiFactory.NewVersionSaleApi api = ApiFactory.createBackofficeService(activity).create(ApiFactory.NewVersionSaleApi.class);
            // The phone number is trimmed unconditionally, and a blank result is sent as no GSM
            // number. Example: "  " becomes null, and " 0612 " becomes "0612".
            String phoneNumber = request.phoneNumber.trim();
            String gsmNumber = TextUtils.isEmpty(phoneNumber) ? null : phoneNumber;
            Transaction transaction = new Transaction();
            transaction.setIdentification(request.identification);
            transaction.setProductXML(request.productXml);
            transaction.setProductFeatures(request.productFeatures);
            transaction.setPaymentMethod(request.paymentMethod.getId());
            transaction.setCouponPinCode(null);
            transaction.setGSMNumber(gsmNumber);
            transaction.setServiceId(request.service.getId());
            Response response = api.newVersionSale(transaction).execute();
            if (response.code() == 200) {
                Payment feedback = (Payment) response.body();
                if (feedback != null) return feedback;
                error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_occurred));
            } else {
                error = AppUtils.parseErrorResponse(response);
                // A parsed or caught failure whose message equals the please-try-again-later text
                // is replaced by the check-last-transactions-report text, without a code. Any
                // other message passes through.
                if (activity.getString(MerchantStrings.tlpmerchant_msg_please_try_again_later).equals(error.getMessage())) error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_check_last_trans_rep));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErrorCodeException(AppUtils.getErrorMessage(activity, e));
            if (activity.getString(MerchantStrings.tlpmerchant_msg_please_try_again_later).equals(error.getMessage())) error = new ErrorCodeException(activity.getString(MerchantStrings.tlpmerchant_err_error_check_last_trans_rep));
        }
        throw TextUtils.isEmpty(error.getMessage()) ? new ErrorCodeException(error.getCode(), activity.getString(MerchantStrings.tlpmerchant_err_error_occurred)) : error;
    }

    /**
     * This task is always self-triggered, so callback must not be null. A dialog is shown when
     * runOnBackground is true and the device is online.
     */
    public static synchronized void loadBalance(Activity activity, boolean runOnBackground, BalanceCallback callback) {
        runTask(activity, balanceThread, true, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                balanceThread = null;
            }

            @Override
            public void onFinished() {
                callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return balanceThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                callback.onLoaded((Balance) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                // Missing terminal info is reported through onError on the UI thread before any
                // request is made. onComplete is not called on this path.
                if (prefs.getTerminalInfo() == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new Exception(activity.getString(MerchantStrings.tlpmerchant_err_terminal_is_null)));
                        }
                    });
                    return true;
                }
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) {
                // This is safe to dereference only because shouldSkip already returned false for
                // null terminal info on the same prefs instance.
                long storeId = prefs.getTerminalInfo().getStoreId();
                return new Object[]{fetchBalance(activity, storeId)};
            }
        });
    }

    /**
     * Refreshes terminal info, then syncs providers, products and logos into local storage and
     * sets the data-synced flag. A null listener runs the sync silently.
     */
    public static synchronized void syncData(Activity activity, boolean runOnBackground, SyncListener syncListener) {
        boolean selfTriggered = syncListener != null;
        runTask(activity, syncThread, selfTriggered, runOnBackground, new TaskHandler() {
            @Override
            public void releaseThread() {
                syncThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) syncListener.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return syncThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                // Offline errors, and ErrorCodeExceptions whose code ErrorCode knows, pass
                // through. Everything else is replaced, including the newline-joined list of item
                // errors thrown by doInBackground, so those details appear only in the stack
                // trace.
                if (selfTriggered) {
                    // unknown failures are reported as a generic sync error
                    if (!offline && (!(error instanceof ErrorCodeException) || !ErrorCode.isKnownCode(((ErrorCodeException) error).getCode()))) {
                        syncListener.onError(new Exception(activity.getString(MerchantStrings.tlpmerchant_err_syncing_failed)));
                    } else {
                        syncListener.onError(error);
                    }
                }
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) syncListener.onSuccess();
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) throws Exception {
                // This call sits outside the try. Its failure goes straight to onError without the
                // data-synced fallback below, and the catalog steps do not run.
                fetchTerminalInfo(activity, prefs);
                try {
                    ArrayList errors = new ArrayList<>();
                    // These steps catch their own exceptions. Providers and products add messages
                    // to errors and continue, while syncLogos drops its failures, so a logo
                    // problem never blocks the data-synced flag.
                    syncProviders(activity, prefs, errors);
                    syncProducts(activity, errors);
                    syncLogos(activity);
                    // The flag is set only when it is not already set, and only when no item
                    // failed.
                    if (errors.size() == 0) {
                        if (!prefs.isDataSynced()) prefs.setDataSynced(true);
                        return null;
                    }
                    String err = "";
                    // Each entry is followed by a newline, the last one included. Because
                    // providers run first, their messages come first. Example: UPDATE Provider 7
                    // Failed! and INSERT Product 5 Failed! become "UPDATE Provider 7
                    // Failed!\nINSERT Product 5 Failed!\n".
                    for (Object error : errors) err = err + (String) error + "\n";
                    throw new Exception(err);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Even on failure, the flag is set when both local tables already hold at
                    // least one row, so a partial sync over earlier data counts as synced. With
                    // either table empty it stays false. The exception is rethrown in both cases.
                    if (!prefs.isDataSynced() && ProviderDao.countAll(activity) > 0L && ProductDao.countAll(activity) > 0L) prefs.setDataSynced(true);
                    throw e;
                }
            }
        });
    }

    /**
     * Queries catalog products with the parent store id from the cached terminal info, the given
     * storeId and the terminal currency id. A non-200 status or any caught exception becomes a
     * plain Exception with the products-sync message; a 200 without a body returns null.
     */
    public static ArrayList fetchCatalogProducts(Activity activity, long storeId, SessionPrefs prefs) throws Exception {
        try {
            ApiFactory.CatalogProductsApi api = ApiFactory.createBackofficeService(activity).create(ApiFactory.CatalogProductsApi.class);
            TerminalInfo terminalInfo = prefs.getTerminalInfo();
            Response response = api.getCatalogProducts(String.valueOf(terminalInfo.getParentStoreID()), String.valueOf(storeId), terminalInfo.getCurrencyId()).execute();
            if (response.code() == 200) {
                return (ArrayList) response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_syncing_products_failed));
    }

    /**
     * Applies the server's logo changes to local files and reports the handled ids back. Any
     * exception ends the method quietly, and nothing is added to syncData's error list.
     */
    public static void syncLogos(Activity activity) {
        try {
            ArrayList syncLogos = fetchSyncedLogos(activity);
            if (syncLogos != null && syncLogos.size() > 0) {
                ArrayList<SyncLogo> deliveryLogos = new ArrayList<>();
                for (SyncLogo logo : (ArrayList<SyncLogo>) syncLogos) {
                    String logoId = String.valueOf(logo.logoId);
                    // Statuses match in any case. A or U downloads and saves the bitmap and
                    // reports C, and D deletes the local file and reports X. Any other status is
                    // neither handled nor reported, and a failed download is left out of the
                    // report. Example: (1, a), (2, D) and (3, U, download fails) report [(1, C),
                    // (2, X)].
                    switch (logo.syncStatus.toUpperCase()) {
                        case "A":
                        case "U":
                            Bitmap image = fetchLogoBitmap(activity, logoId);
                            if (image != null) {
                                AppUtils.saveBitmapToFile(activity, logoId, image);
                                deliveryLogos.add(new SyncLogo(logo.logoId, "C"));
                            }
                            break;
                        case "D":
                            AppUtils.deletePrintLogo(activity, logoId);
                            deliveryLogos.add(new SyncLogo(logo.logoId, "X"));
                            break;
                    }
                }
                // The report is sent only when at least one logo was handled, and its result is
                // ignored.
                if (deliveryLogos.size() > 0) postSyncedLogos(activity, deliveryLogos);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Loads catalog products for the given store and hands the list to onLoaded. A null callback
     * runs the request silently.
     */
    public static synchronized void loadCatalogProducts(Activity activity, long storeId, ProductListCallback callback) {
        boolean selfTriggered = callback != null;
        runAsync(activity, catalogProductsThread, selfTriggered, new TaskHandler() {
            @Override
            public void releaseThread() {
                catalogProductsThread = null;
            }

            @Override
            public void onFinished() {
                if (selfTriggered) callback.onComplete();
            }

            @Override
            public Thread createThread(Runnable runnable) {
                return catalogProductsThread = new Thread(runnable);
            }

            @Override
            public void onError(Exception error, boolean offline) {
                if (selfTriggered) callback.onError(error);
            }

            @Override
            public void onResult(Object... result) {
                if (selfTriggered) callback.onLoaded((ArrayList) result[0]);
            }

            @Override
            public boolean shouldSkip(SessionPrefs prefs) {
                return false;
            }

            @Override
            public Object[] doInBackground(SessionPrefs prefs) throws Exception {
                return new Object[]{fetchCatalogProducts(activity, storeId, prefs)};
            }
        });
    }

    /**
     * Applies each server product change to ProductDao and acknowledges every product handled
     * without error. A inserts. U inserts when the product is missing and updates it otherwise. D
     * deletes, and counts as success when the product is absent. Any other status is acknowledged
     * with no local change. Each failure adds one message to errors and keeps that id out of the
     * acknowledgement.
     */
    public static void syncProducts(Activity activity, ArrayList errors) {
        try {
            ArrayList products = fetchSyncedProducts(activity);
            if (products != null && products.size() > 0) {
                ArrayList<Long> deliveredProducts = new ArrayList<>();
                for (Product product : (ArrayList<Product>) products) {
                    long productId = product.getProductId();
                    String error;
                    // A null status throws here. That exception leaves the loop through the outer
                    // catch, so nothing collected so far is acknowledged.
                    switch (product.getStatus().toUpperCase()) {
                        case "A":
                            if (!ProductDao.insert(activity, product, true)) error = "INSERT Product " + productId + " Failed!";
                            else error = null;
                            break;
                        case "U":
                            if (!ProductDao.exists(activity, productId)) {
                                if (!ProductDao.insert(activity, product, true)) error = "INSERT UPDATED Product " + productId + " Failed!";
                                else error = null;
                            } else if (!ProductDao.update(activity, product)) {
                                error = "UPDATE Product " + productId + " Failed!";
                            } else {
                                error = null;
                            }
                            break;
                        case "D":
                            // Deleting a product that is not stored locally is not an error, so
                            // its id is still acknowledged.
                            if (ProductDao.exists(activity, productId) && !ProductDao.deleteById(activity, productId)) error = "DELETE Product " + productId + " Failed!";
                            else error = null;
                            break;
                        default:
                            error = null;
                            break;
                    }
                    // Example: 5 with A inserted, 6 with U whose update fails, and 9 with D not
                    // stored locally give delivered [5, 9] and errors [UPDATE Product 6 Failed!].
                    if (TextUtils.isEmpty(error)) deliveredProducts.add(productId);
                    else errors.add(error);
                }
                // A feedback failure is recorded but leaves the local changes already made in
                // place.
                try {
                    if (deliveredProducts.size() > 0) postProductFeedback(activity, new ProductFeedback(deliveredProducts));
                } catch (Exception e) {
                    errors.add(e.getMessage());
                }
            }
        } catch (Exception e) {
            // This is reached when the fetch fails or an item breaks the loop. Items handled
            // before that point keep their local changes but are not acknowledged.
            errors.add(e.getMessage());
        }
    }

    /**
     * Lists catalog categories for the parent store from the cached terminal info. Any failure
     * becomes a plain Exception with the providers-sync message, and a 200 without a body returns
     * null.
     */
    public static ArrayList fetchStoreProviders(Activity activity, SessionPrefs prefs) throws Exception {
        try {
            Response response = ApiFactory.createBackofficeService(activity).create(ApiFactory.CatalogCategoriesApi.class)
                    .getCatalogCategories(String.valueOf(prefs.getTerminalInfo().getParentStoreID())).execute();
            if (response.code() == 200) {
                return (ArrayList) response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception(activity.getString(MerchantStrings.tlpmerchant_err_syncing_providers_failed));
    }

    /**
     * Mirrors syncProducts for ProviderDao and ProviderFeedback, with the same status rules and
     * per-item messages naming Provider. prefs is passed in but not read.
     */
    public static void syncProviders(Activity activity, SessionPrefs prefs, ArrayList errors) {
        try {
            ArrayList providers = fetchSyncedProviders(activity);
            if (providers != null && providers.size() > 0) {
                ArrayList<Long> deliveredProviders = new ArrayList<>();
                for (Provider provider : (ArrayList<Provider>) providers) {
                    long providerId = provider.getProviderId();
                    String error;
                    switch (provider.getStatus().toUpperCase()) {
                        case "A":
                            if (!ProviderDao.insert(activity, provider, true)) error = "INSERT Provider " + providerId + " Failed!";
                            else error = null;
                            break;
                        case "U":
                            if (!ProviderDao.exists(activity, providerId)) {
                                if (!ProviderDao.insert(activity, provider, true)) error = "INSERT UPDATED Provider " + providerId + " Failed!";
                                else error = null;
                            } else if (!ProviderDao.update(activity, provider)) {
                                error = "UPDATE Provider " + providerId + " Failed!";
                            } else {
                                error = null;
                            }
                            break;
                        case "D":
                            if (ProviderDao.exists(activity, providerId) && !ProviderDao.deleteById(activity, providerId)) error = "DELETE Provider " + providerId + " Failed!";
                            else error = null;
                            break;
                        default:
                            error = null;
                            break;
                    }
                    // Example: providers 3 with A inserted and 4 with D whose delete fails give
                    // delivered [3] and errors [DELETE Provider 4 Failed!].
                    if (TextUtils.isEmpty(error)) deliveredProviders.add(providerId);
                    else errors.add(error);
                }
                try {
                    if (deliveredProviders.size() > 0) postProviderFeedback(activity, new ProviderFeedback(deliveredProviders));
                } catch (Exception e) {
                    errors.add(e.getMessage());
                }
            }
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
    }

    /**
     * Input for fetchConfirmationForPaymentParams, filled by transferAmount from the server
     * balance and the Transfer.
     */
    public static class PaymentParams {
        /**
         * The number sent for confirmation, also used as the stored ticket's transaction number.
         */
        public String storeTransNumber;
        /**
         * Masked before storage, together with cardExpiration, in the ticket's cellNb.
         */
        public String cardNumber;
        public String cardExpiration;
        /**
         * Only compared with SALE_PAY_CASH, to choose the e or u product-name marker.
         */
        public PaymentMethod paymentMethod;
    }

    /**
     * Input for purchase, shared by makePayment, makeTransfer and fetchConfirmationForPayment.
     * purchase writes storeTransNumber back into it between the sale and the confirmation.
     */
    public static class PurchaseRequest {
        /**
         * Supplies the product id for makeTransfer and the currency for the stored confirmation.
         * It must be set on every path that reaches fetchConfirmationForPayment.
         */
        public CatalogProducts catalogProducts;
        /**
         * makeTransfer sends it as both quantity and amount. makePayment does not read it.
         */
        public int quantity;
        /**
         * Must be non-null for makePayment, which trims it, and a blank value sends no GSM number.
         * makeTransfer sends it untrimmed as cellNbTo.
         */
        public String phoneNumber;
        /**
         * Only its id is read, and only by makePayment.
         */
        public Service service;
        /**
         * Chooses the purchase path and the stored ticket type. A null value makes purchase fail
         * in its switch.
         */
        public Transaction2.TransactionType serviceType;
        /**
         * Overwritten by purchase with the payment's number before the confirmation call, so any
         * earlier value is not used there.
         */
        public String storeTransNumber;
        public PaymentMethod paymentMethod;
        public Identification identification;
        /**
         * Passed only by makePayment, together with productFeatures.
         */
        public ArrayList productXml;
        public ArrayList productFeatures;
    }

    /**
     * Mutable login data. login trims both fields and overwrites password with its encrypted form
     * in place, while activate works on copy() and leaves the original alone.
     */
    public static class Credentials {
        public String username;
        public String password;
        public String activationCode;

        /**
         * This form leaves activationCode null.
         */
        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Copies all three fields into a new object, so reassigning a field on the copy leaves
         * this one unchanged.
         */
        public Credentials copy() {
            return new Credentials(username, password, activationCode);
        }

        public Credentials(String username, String password, String activationCode) {
            this(username, password);
            this.activationCode = activationCode;
        }
    }

    /**
     * Callbacks that runTask uses to run one kind of task. Each implementation in this class also
     * owns one static Thread field through createThread and releaseThread.
     */
    public interface TaskHandler {
        /**
         * Called on the worker thread in a finally block after the result or error has been
         * posted. It clears the owner's static Thread field.
         */
        void releaseThread();

        // called when a task of the same kind is still running
        void onFinished();

        /**
         * Must store the new thread where the next caller reads it and return it unstarted;
         * runTask starts it.
         */
        Thread createThread(Runnable runnable);

        /**
         * Runs on the UI thread. offline is true only when runTask found no network before
         * starting.
         */
        void onError(Exception error, boolean offline);

        /**
         * Runs on the UI thread with the array from doInBackground, which may be null, as in
         * synchronizeAfterLogin.
         */
        void onResult(Object... result);

        /**
         * Runs on the calling thread before the network check. Returning true ends runTask without
         * any further callback.
         */
        boolean shouldSkip(SessionPrefs prefs);

        /**
         * Runs on the worker thread, and any Exception it throws reaches onError.
         */
        Object[] doInBackground(SessionPrefs prefs) throws Exception;
    }

    /**
     * Used by synchronizeAfterLogin. onSuccess carries no data because the results live in
     * SessionPrefs. As with every callback here, onComplete fires only when an earlier task of the
     * same kind is still running.
     */
    public interface SyncCallback {
        void onComplete();

        void onError(Exception error);

        void onSuccess();
    }

    /**
     * onSkipped fires when a non-forced sync finds terminal info already cached. onLoaded gets
     * freshly fetched info that has already been saved to prefs.
     */
    public interface TerminalInfoCallback {
        void onLoaded(TerminalInfo result);

        void onSkipped();

        void onComplete();

        void onError(Exception error);
    }

    /**
     * Used by syncData. onError receives the offline message, an ErrorCodeException with a known
     * code, or the generic syncing-failed message.
     */
    public interface SyncListener {
        void onError(Exception error);

        void onSuccess();

        void onComplete();
    }

    /**
     * trans is the stored confirmation ticket, and it is null when the confirmation had no item.
     */
    public interface PaymentCallback {
        void onPaymentSuccess(Payment result, Transaction2 trans);

        void onError(Exception error);

        void onComplete();
    }

    /**
     * onError also covers missing terminal info, which is reported before any request.
     */
    public interface BalanceCallback {
        void onComplete();

        void onError(Exception error);

        void onLoaded(Balance result);
    }

    /**
     * Receives the preview from confirmTransaction; nothing has been stored locally when
     * onConfirmed runs.
     */
    public interface ConfirmationCallback {
        void onComplete();

        void onError(Exception error);

        void onConfirmed(ConfirmationFeedback result);
    }

    /**
     * onSuccess means the server answered 200 to the settings call.
     */
    public interface SettingsCallback {
        void onError(Exception error);

        void onComplete();

        void onSuccess();
    }

    /**
     * onTransferred receives the server balance and the stored PARTNER_PAY_BILL ticket.
     */
    public interface TransferCallback {
        void onError(Exception error);

        void onTransferred(ClientBalance balance, Transaction2 trans);

        void onComplete();
    }

    /**
     * onError also covers an already activated card and a card without account points, besides
     * request failures.
     */
    public interface VerificationCallback {
        void onError(Exception error);

        void onVerified(Verification result);

        void onComplete();
    }

    /**
     * identification is optional. When it is null the card check is skipped and only the
     * verification code is requested.
     */
    public static class ActivationParams {
        public PhoneIdentity phoneIdentity;
        public Identification identification;
    }

    public interface IdentityBalanceCallback {
        void onError(Exception error);

        void onComplete();

        void onLoaded(ClientBalance result);
    }

    /**
     * phoneValidation is optional, while identification is required for the balance lookup.
     */
    public static class BalanceRequest {
        public Identification identification;
        public PhoneIdentityValidation phoneValidation;
    }

    /**
     * Used by loadClientBalance, where the balance comes from the MagneticCardApi lookup.
     */
    public interface ClientBalanceCallback {
        void onComplete();

        void onError(Exception error);

        void onLoaded(ClientBalance result);
    }

    /**
     * Receives the void preview, which has not been written locally.
     */
    public interface TransactionCallback {
        void onError(Exception error);

        void onLoaded(Transaction result);

        void onComplete();
    }

    /**
     * Used by voidTransaction. result is the server balance and trans is the stored void ticket.
     */
    public interface ClientBalancePaymentCallback {
        void onError(Exception error);

        void onLoaded(ClientBalance result, Transaction2 trans);

        void onComplete();
    }

    /**
     * onPaymentSuccess follows only a purchase with code 0000 whose ticket has already been
     * stored.
     */
    public interface EvPaymentCallback {
        void onComplete();

        void onError(Exception error);

        void onPaymentSuccess(EVPayment result, Transaction2 trans);
    }

    /**
     * Receives the PaymentCodePayResult from payWithCode.
     */
    public interface PaymentCodeCallback {
        void onError(Exception error);

        void onLoaded(PaymentCodePayResult result);

        void onComplete();
    }

    /**
     * Receives the statement for the date range given to loadStoreStatement.
     */
    public interface StoreStatementCallback {
        void onError(Exception error);

        void onLoaded(StoreStatement result);

        void onComplete();
    }

    /**
     * The list is the server's body for the cached store and date range, passed on without
     * conversion.
     */
    public interface OnlineTransactionsCallback {
        void onLoaded(ArrayList result);

        void onError(Exception error);

        void onComplete();
    }

    /**
     * The list comes from StockOutApi for the cached store and date range.
     */
    public interface OfflineTransactionsCallback {
        void onComplete();

        void onLoaded(ArrayList result);

        void onError(Exception error);
    }

    /**
     * The list comes from StorePaymentApi for the cached store and date range.
     */
    public interface SalesmanPaymentsCallback {
        void onError(Exception error);

        void onLoaded(ArrayList result);

        void onComplete();
    }

    /**
     * The list holds the catalog categories of the parent store.
     */
    public interface ProviderListCallback {
        void onComplete();

        void onLoaded(ArrayList result);

        void onError(Exception error);
    }

    /**
     * The list holds the catalog products for the requested store and the terminal currency.
     */
    public interface ProductListCallback {
        void onLoaded(ArrayList result);

        void onError(Exception error);

        void onComplete();
    }

    /**
     * Receives the code generated for the parsed amount.
     */
    public interface SalesmanCodeCallback {
        void onComplete();

        void onError(Exception error);

        void onLoaded(SalesmanPaymentCode result);
    }

    /**
     * Receives the QR payment data for the payment code's guid.
     */
    public interface QrCodeCallback {
        void onError(Exception error);

        void onLoaded(SalesmanResultPaymentQRCode result);

        void onComplete();
    }

    /**
     * The list is filtered to pending payments only when PENDING was requested.
     */
    public interface ReportListCallback {
        void onLoaded(ArrayList result);

        void onComplete();

        void onError(Exception error);
    }

    /**
     * The list holds the partner's latest transactions for the cached store.
     */
    public interface LastTransactionsCallback {
        void onComplete();

        void onLoaded(ArrayList result);

        void onError(Exception error);
    }

    /**
     * Used by processBillPayment, and receives the confirmation response only.
     */
    public interface ConfirmSaleCallback {
        void onError(Exception error);

        void onComplete();

        void onLoaded(VRTmodel.ConfirmSaleResponse result);
    }
}
