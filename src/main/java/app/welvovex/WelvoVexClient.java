/*
 * Runs account and wallet operations against the WelvoVex service on background threads and
 * reports the results through callbacks. Each public entry point either passes its arguments to
 * runAccountAction or packs them into a string-keyed map for execute. The keys an entry point
 * writes must match the keys that the matching case in execute's loadData reads back.
 * runAccountAction, execute and identify each hand an anonymous TaskCallbacks to
 * BackgroundTaskRunner; its loadData calls WelvoVexApiCalls, and its onResult, onError and
 * onFinish pass results on to the caller's callback when there is one. The three static thread
 * fields are shared state: startThread records a new thread, onStart clears it, and the recorded
 * value is what the next call for that slot passes to the runner.
 */
package app.welvovex;

import android.app.Activity;
import android.widget.Toast;

import com.quadatro.viva.R;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BackgroundTaskRunner;
import com.quadatro.viva.globaltools.BackgroundTaskRunner.TaskCallbacks;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import com.quadatro.viva.model.Identification;
import com.quadatro.viva.model.WelvoVexModel.AccountBalanceResponse;
import com.quadatro.viva.model.WelvoVexModel.AccountWallet;
import com.quadatro.viva.model.WelvoVexModel.AddWalletRequest;
import com.quadatro.viva.model.WelvoVexModel.CardNumberRequest;
import com.quadatro.viva.model.WelvoVexModel.CreateWalletRequest;
import com.quadatro.viva.model.WelvoVexModel.GetPointsByScannedTransRequest;
import com.quadatro.viva.model.WelvoVexModel.IdentityValidation;
import com.quadatro.viva.model.WelvoVexModel.MessengerAccount;
import com.quadatro.viva.model.WelvoVexModel.ProfileDetails;
import com.quadatro.viva.model.WelvoVexModel.ReferenceWelvoVexRequest;
import com.quadatro.viva.model.WelvoVexModel.WalletDetailsRequest;
import com.quadatro.viva.model.WelvoVexModel.WalletTransferRequest;
import com.quadatro.viva.UserSession;
import app.wallet.model.CardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so all state is held in the three thread fields below and is shared by
 * all callers in the process.
 */
public abstract class WelvoVexClient {
    /**
     * Thread of the account task, set through setAuthenticateThread; runAccountAction's onStart
     * sets it back to null.
     */
    public static Thread authThread;
    /**
     * Thread of the wallet task; every WalletAction run through execute shares this one slot.
     */
    public static Thread walletThread;
    /**
     * Thread of the identify task, kept apart from walletThread so an identify call neither reads
     * nor overwrites the wallet slot.
     */
    public static Thread identifyThread;
    
    /**
     * Selects which branch of runAccountAction's loadData runs; each constant maps to one sequence
     * of WelvoVexApiCalls there.
     */
    public enum AccountAction {
        EMAIL_CHECK,
        VALIDATE,
        AUTHENTICATE,
        DISCONNECT,
        FORGOT_PASSWORD;
        
        /**
         * Returns a new array of all five constants in declaration order, the same content as
         * values(); a constant added to the enum must also be added here by hand.
         */
        public static AccountAction[] allActions() {
            return new AccountAction[] { 
                    EMAIL_CHECK, VALIDATE, AUTHENTICATE, DISCONNECT, FORGOT_PASSWORD
            };
        }
    }
    
    /**
     * Result hooks for runAccountAction: onSuccess receives the first element that loadData
     * returned, and onError receives the exception the runner reports.
     */
    public interface AccountCallback {
        void onSuccess(Object data);
        void onError(Exception e);
        void onCancel();
    }
    
    /**
     * Selects the branch of execute's loadData; each case reads its own map keys, which are
     * written by the matching entry point below.
     */
    public enum WalletAction {
        INITIAL,
        BALANCE,
        PROFILE_DETAILS,
        PAYMENT,
        TRANSFER,
        STATEMENT,
        TRANSACTIONS_REPORT,
        GIFTS,
        ADD_WALLET,
        GET_CARD,
        ENVIRONMENTS,
        CREATE_WALLET, 
        GET_POINTS_BY_SCANNED_TRANS;
        
        /**
         * Returns a new array of all thirteen constants in declaration order; every one of them
         * has a case in execute's switch.
         */
        public static WalletAction[] allActions() {
            return new WalletAction[] { 
                    INITIAL, BALANCE, PROFILE_DETAILS, PAYMENT, 
                    TRANSFER, STATEMENT, TRANSACTIONS_REPORT, 
                    GIFTS, ADD_WALLET, GET_CARD, ENVIRONMENTS, CREATE_WALLET, 
                    GET_POINTS_BY_SCANNED_TRANS
            };
        }
    }
    
    /**
     * Result hooks for wallet and identify tasks; onDone is called from the runner's onFinish, and
     * no hook is called when the callback is null.
     */
    public interface WalletCallback {
        void onSuccess(Object data);
        void onError(Exception e);
        void onDone();
    }
    
    /**
     * All the synchronized static entry points lock the WelvoVexClient class, so only one of
     * them at a time can read a thread field and schedule a task.
     */
    public synchronized static void authenticate(final Activity activity, final MessengerAccount account, 
            final AccountCallback callback) {
        // Uses the AUTHENTICATE case, which passes the session and the account to authenticateLive
        // and reports its result as data[0].
        runAccountAction(activity, AccountAction.AUTHENTICATE, null, null, null, account, callback);
    }

    /**
     * Signs in with the account's e-mail and the password typed as a passcode, and runs onVerified
     * once the server accepts them; a refusal shows its error.
     */
    public static void verifyPassword(final Activity activity, String email, String password, final Runnable onVerified) {
        // Builds a password-grant account; the Password field only ever holds the encrypted form
        // of the typed value.
        MessengerAccount account = new MessengerAccount();
        account.grant_type = "password";
        account.Email = email;
        try {
            // When encryption rejects the input, the error is shown and authenticate is never
            // called, so no request is sent.
            account.Password = Encryptor.getInstance().encrypt(password);
        } catch (InvalidInputException e) {
            AppUtils.showError(activity, e);
            return;
        }
        // MessengerID is read from the session stored for this activity.
        account.MessengerID = UserSession.getMessengerId(activity);

        // The data passed to onSuccess is not inspected; only the fact that the call succeeded
        // matters here.
        authenticate(activity, account, new AccountCallback() {
            @Override
            public void onSuccess(Object data) {
                onVerified.run();
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(activity, e);
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }
    
    public synchronized static void disconnect(final Activity activity, final MessengerAccount account, 
            final AccountCallback callback) {
        // DISCONNECT calls registerMessengerAccount with the session and the account, and reports
        // true once that call returns.
        runAccountAction(activity, AccountAction.DISCONNECT, null, null, null, account, callback);
    }
    
    public synchronized static void checkEmail(final Activity activity, final String email, 
            final ReferenceWelvoVexRequest request, final AccountCallback callback) {
        // EMAIL_CHECK first requests a verification code for the e-mail and then fetches the
        // reference; the reference, not the code request, becomes data[0], and if the code request
        // throws, the reference call is skipped.
        runAccountAction(activity, AccountAction.EMAIL_CHECK, email, null, request, null, callback);
    }
    
    public synchronized static void forgotPassword(final Activity activity, final String email, 
            final AccountCallback callback) {
        // FORGOT_PASSWORD reuses requestVerificationCode with the e-mail and reports true.
        runAccountAction(activity, AccountAction.FORGOT_PASSWORD, email, null, null, null, callback);
    }
    
    public synchronized static void validate(final Activity activity, final String validationCode, 
            final IdentityValidation identity, final AccountCallback callback) {
        // The code travels in the emailOrCode argument, but the VALIDATE case does not read it;
        // only the IdentityValidation is sent to validateIdentity.
        runAccountAction(activity, AccountAction.VALIDATE, validationCode, identity, null, null, callback);
    }
    
    public synchronized static void addWallet(final Activity activity, final AddWalletRequest request, 
            final WalletCallback callback) {
        // Stored under addWalletRequest, the key the ADD_WALLET case reads; under any other key,
        // addWallet would receive null.
        HashMap<String, Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("addWalletRequest", request);
        
        execute(activity, WalletAction.ADD_WALLET, additionalParams, callback);
    }
    
    public synchronized static void createWallet(final Activity activity, final String apiURL, 
            final CreateWalletRequest request, final WalletCallback callback) {
        HashMap<String, Object> additionalParams = new HashMap<String, Object>();
        // CREATE_WALLET reads both apiURL and createWalletRequest from this map.
        additionalParams.put("apiURL", apiURL);
        additionalParams.put("createWalletRequest", request);
        
        execute(activity, WalletAction.CREATE_WALLET, additionalParams, callback);
    }
    
    public synchronized static void getEnvironments(final Activity activity, final String apiURL, 
            final WalletCallback callback) {
        HashMap<String, Object> additionalParams = new HashMap<String, Object>();
        // The URL is stored under hasWallet, the key the ENVIRONMENTS case reads, and not under
        // apiURL.
        additionalParams.put("hasWallet", apiURL);
        
        execute(activity, WalletAction.ENVIRONMENTS, additionalParams, callback);
    }
    
    public synchronized static void getCard(final Activity activity, final CardNumberRequest request, 
            final WalletCallback callback) {
        HashMap<String, Object> additionalParams = new HashMap<String, Object>();
        // GET_CARD passes this request to getCardNumber and returns that response unchanged as
        // data[0].
        additionalParams.put("cardNumberRequest", request);
        
        execute(activity, WalletAction.GET_CARD, additionalParams, callback);
    }

    public synchronized static void identify(final Activity activity, final Identification identification,
            final WalletCallback callback) {
        // Without a callback, every hook below skips the forwarding; hasCallback is also passed to
        // the runner.
        final boolean hasCallback = callback != null;
        
        // Uses runTaskWithDialog with the identifyThread slot instead of the wallet slot.
        BackgroundTaskRunner.runTaskWithDialog(activity, identifyThread, hasCallback, false, 
                new TaskCallbacks() {
            @Override
            public void onStart() {
                // Clears identifyThread so that it no longer names this task's thread.
                setIdentifyThread(null);
            }

            @Override
            public void onFinish() {
                if (hasCallback) {
                    callback.onDone();
                }
            }

            @Override
            public Thread startThread(Runnable process) {
                // Records the new thread before returning it, so the next identify call passes it
                // to the runner.
                return setIdentifyThread(new Thread(process));
            }

            @Override
            public boolean isCached(UserSession session) {
                // Reports that no cached result exists for the session.
                return false;
            }

            @Override
            public Object[] loadData(UserSession session) {
                // The public auth code for the identification is the only element, read as data[0]
                // in onResult.
                return new Object[] { 
                        WelvoVexApiCalls.getPublicAuthCode(activity, identification) 
               };
            }

            @Override
            public void onResult(Object... data) {
                if (hasCallback) {
                    callback.onSuccess(data[0]);
                }
            }

            @Override
            public void onError(Exception e, boolean isForeground) {
                if (hasCallback) {
                    callback.onError(e);
                }
            }
        });
    }
    
    public synchronized static void getPointsByScannedTrans(final Activity activity, final String agentCode, 
            final GetPointsByScannedTransRequest request, final WalletCallback callback) {
        HashMap<String, Object> additionalParams = new HashMap<>();
        // The agent code is stored under apiURL, the key GET_POINTS_BY_SCANNED_TRANS reads, and is
        // passed on as that call's URL argument.
        additionalParams.put("apiURL", agentCode);
        additionalParams.put("getPointsByScannedTransRequest", request);
        
        execute(activity, WalletAction.GET_POINTS_BY_SCANNED_TRANS, additionalParams, callback);
    }
    
    public synchronized static void initial(final Activity activity, final String hasWallet, 
            final WalletCallback callback) {
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        // INITIAL reads its URL from the hasWallet key, the same key ENVIRONMENTS uses.
        additionalParams.put("hasWallet", hasWallet);
        
        execute(activity, WalletAction.INITIAL, additionalParams, callback);
    }
    
    public synchronized static void getBalance(final Activity activity, final String apiURL, 
            final Long walletId, final WalletCallback callback) {
        // BALANCE casts walletId back to Long; a missing key gives null, which the cast accepts.
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("apiURL", apiURL);
        additionalParams.put("walletId", walletId);
        
        execute(activity, WalletAction.BALANCE, additionalParams, callback);
    }
    
    public synchronized static void getGifts(final Activity activity, final String apiURL, 
            final Long walletId, final WalletCallback callback) {
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        // GIFTS reads apiURL and walletId and returns the result of listPoints.
        additionalParams.put("apiURL", apiURL);
        additionalParams.put("walletId", walletId);
        
        execute(activity, WalletAction.GIFTS, additionalParams, callback);
    }
    
    public synchronized static void getProfileDetails(final Activity activity, final String apiURL, 
            final Long walletId, final ProfileDetails details, final WalletCallback callback) {
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("apiURL", apiURL);
        additionalParams.put("walletId", walletId);
        // PROFILE_DETAILS sends these details through updateProfile and reports true rather than a
        // server response.
        additionalParams.put("profileDetails", details);
        
        execute(activity, WalletAction.PROFILE_DETAILS, additionalParams, callback);
    }
    
    public synchronized static void getStatement(final Activity activity, final String apiURL, 
            final Long walletId, final Long ownerStoreId, final WalletCallback callback) {
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("apiURL", apiURL);
        additionalParams.put("walletId", walletId);
        // ownerStoreId is stored under serviceId, the key STATEMENT reads as its third identifier.
        additionalParams.put("serviceId", ownerStoreId);
        
        execute(activity, WalletAction.STATEMENT, additionalParams, callback);
    }
    
    public synchronized static void getTransactionsReport(final Activity activity, final String apiURL, 
            final Long walletId, final Long ownerStoreId, final WalletCallback callback) {
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("apiURL", apiURL);
        additionalParams.put("walletId", walletId);
        // Uses the same keys as getStatement; only the action, and so the API call, differs.
        additionalParams.put("serviceId", ownerStoreId);
        
        execute(activity, WalletAction.TRANSACTIONS_REPORT, additionalParams, callback);
    }
    
    public synchronized static void transfer(final Activity activity, final String apiURL, 
            final Long walletId, final WalletTransferRequest request, final WalletCallback callback) {
        HashMap<String,Object> additionalParams = new HashMap<String, Object>();
        additionalParams.put("apiURL", apiURL);
        // The walletId argument is stored under serviceId, which TRANSFER reads and passes to
        // transferWallet; no walletId key is set.
        additionalParams.put("serviceId", walletId);
        additionalParams.put("walletTransferRequest", request);
        
        execute(activity, WalletAction.TRANSFER, additionalParams, callback);
    }

    /**
     * Public, so a caller can pass any WalletAction with its own map. The map must hold the keys
     * that action's case reads, and a value of another type throws ClassCastException at the cast
     * in loadData.
     */
    public synchronized static void execute(final Activity activity, final WalletAction action, 
            final HashMap<String, Object> params, final WalletCallback callback) {
        final boolean hasCallback = callback != null;
        
        // Runs in the wallet slot, the slot shared by every WalletAction.
        BackgroundTaskRunner.runTask(activity, walletThread, hasCallback, new TaskCallbacks() {
            @Override
            public void onStart() {
                // Clears walletThread for this task.
                setWalletThread(null);
            }

            @Override
            public void onFinish() {
                if (hasCallback) {
                    callback.onDone();
                }
            }

            @Override
            public Thread startThread(Runnable process) {
                // Stores the new thread in walletThread and returns it to the runner.
                return setWalletThread(new Thread(process));
            }

            @Override
            public boolean isCached(UserSession session) {
                return false;
            }

            @Override
            public Object[] loadData(UserSession session) {
                // A null action throws NullPointerException at this switch.
                switch (action) {
                case INITIAL:
                    // INITIAL builds the wallet list in five steps: fetch the environments as
                    // cards, cache the cards, list the user's wallets, group the wallets by
                    // environment, then fetch payment items for each group.
                    String apiURL = (String) params.get("hasWallet");
                    // The cards are written to the database before any wallet call, so they stay
                    // stored even if a later step throws.
                    List<CardItem> cards = WelvoVexApiCalls.listAccounts(activity, apiURL);

                    // store the environments in the local database
                    WelvoVexDatabase.getInstance(AppUtils.getAppContext()).getWalletEnvironmentDao().insertAll(cards);

                    // Maps each environment code to its label; when two cards share a code, the
                    // later card's label replaces the earlier one.
                    Map<String, String> environments = new HashMap<String, String>();
                    for (CardItem card : cards) {
                        environments.put(card.environmentCode, card.label);
                    }
                    
                    // The user id becomes a string by concatenation; for example, 42 becomes "42".
                    List<AccountWallet> wallets = WelvoVexApiCalls.listTransactions(activity, session.getUserId() + "", 1);
                    // group the wallets by environment code
                    Map<String, List<AccountWallet>> mappedWallets = new HashMap<String, List<AccountWallet>>();
                    
                    for (AccountWallet wallet : wallets) {
                        // A list is created the first time a code is seen, and put stores it; for
                        // a code seen before, put just stores the same list again. Example:
                        // wallets w1, w2, w3 with codes A, B, A give A to [w1, w3] and B to [w2].
                        List<AccountWallet> envWallets = mappedWallets.get(wallet.environmentCode);
                        if (envWallets == null) {
                            envWallets = new ArrayList<AccountWallet>();
                        }
                        
                        envWallets.add(wallet);
                        mappedWallets.put(wallet.environmentCode, envWallets);
                    }
                    
                    List<Object> items = new ArrayList<Object>();
                    // HashMap iteration order is not fixed, so the groups may appear in any order,
                    // while the wallets inside a group keep the order listTransactions returned.
                    for (Map.Entry<String, List<AccountWallet>> entry : mappedWallets.entrySet()) {
                        String environmentCode = entry.getKey();
                        List<AccountWallet> envWallets = entry.getValue();
                        
                        // One WalletDetailsRequest per wallet, carrying only walletId and
                        // ownerStoreId.
                        List<WalletDetailsRequest> requests = new ArrayList<WalletDetailsRequest>();
                        for (AccountWallet wallet : envWallets) {
                            WalletDetailsRequest request = new WalletDetailsRequest();
                            request.walletId = wallet.walletId;
                            request.ownerStoreId = wallet.ownerStoreId;
                            
                            requests.add(request);
                        }
                        
                        // A group whose environment code matches no card gets a null label here.
                        String walletLabel = environments.get(environmentCode);
                        // With the groups A and B above, setPaymentItems is called twice and both
                        // returned lists are appended to items.
                        items.addAll(
                                WelvoVexApiCalls.setPaymentItems(activity, environmentCode, walletLabel, requests));
                    }
                    
                    // The whole list is the single element, so onSuccess receives one List of
                    // items.
                    return new Object[] { items };
                case BALANCE:
                    apiURL = (String) params.get("apiURL");
                    Long walletId = (Long) params.get("walletId");
                    
                    // An AccountBalanceResponse array is still an Object array, so it satisfies
                    // loadData's return type.
                    return new AccountBalanceResponse[] { 
                            WelvoVexApiCalls.getAccountBalance(activity, apiURL, walletId) 
                    };
                case PROFILE_DETAILS:
                    apiURL = (String) params.get("apiURL");
                    walletId = (Long) params.get("walletId");
                    ProfileDetails profileDetails = (ProfileDetails) params.get("profileDetails");
                    
                    WelvoVexApiCalls.updateProfile(activity, apiURL, walletId, profileDetails);
                    // Reports true once updateProfile returns; its result, if any, is not used.
                    return new Object[] { true };
                case TRANSFER:
                    apiURL = (String) params.get("apiURL");
                    // The value stored under serviceId is the walletId that was given to transfer.
                    Long serviceId = (Long) params.get("serviceId");
                    
                    WalletTransferRequest request = (WalletTransferRequest) params.get("walletTransferRequest");
                    
                    WelvoVexApiCalls.transferWallet(activity, apiURL, serviceId, request);
                    return new Object[] { true };
                case STATEMENT:
                    apiURL = (String) params.get("apiURL");
                    walletId = (Long) params.get("walletId");
                    // serviceId here is the ownerStoreId that was given to getStatement or
                    // getTransactionsReport.
                    serviceId = (Long) params.get("serviceId");
                    
                    return new Object[] { 
                            WelvoVexApiCalls.listTransfers(activity, apiURL, walletId, serviceId) 
                    };
                case TRANSACTIONS_REPORT:
                    apiURL = (String) params.get("apiURL");
                    walletId = (Long) params.get("walletId");
                    serviceId = (Long) params.get("serviceId");
                    
                    return new Object[] { 
                            WelvoVexApiCalls.listTransferHistory(activity, apiURL, walletId, serviceId) 
                    };
                case GIFTS:
                    apiURL = (String) params.get("apiURL");
                    walletId = (Long) params.get("walletId");
                    
                    return new Object[] { 
                            WelvoVexApiCalls.listPoints(activity, apiURL, walletId) 
                    };
                case PAYMENT:
                    // PAYMENT reads apiURL and walletId and returns the result of getPaymentCode.
                    apiURL = (String) params.get("apiURL");
                    walletId = (Long) params.get("walletId");
                    
                    return new Object[] {
                            WelvoVexApiCalls.getPaymentCode(activity, apiURL, walletId)
                    };
                case ADD_WALLET:
                    AddWalletRequest addWalletRequest = (AddWalletRequest) params.get("addWalletRequest");
                    WelvoVexApiCalls.addWallet(activity, addWalletRequest);
                    
                    return new Object[] { true };
                case CREATE_WALLET:
                    apiURL = (String) params.get("apiURL");
                    CreateWalletRequest createWalletRequest = (CreateWalletRequest) params.get("createWalletRequest");
                    WelvoVexApiCalls.createWallet(activity, apiURL, createWalletRequest);
                    
                    return new Object[] { true };
                case ENVIRONMENTS:
                    // Uses the same hasWallet key as INITIAL but only lists the cards; nothing is
                    // written to the database.
                    apiURL = (String) params.get("hasWallet");
                    cards = WelvoVexApiCalls.listAccounts(activity, apiURL);
                    
                    return new Object[] { cards };
                case GET_CARD:
                    CardNumberRequest cardRequest = (CardNumberRequest) params.get("cardNumberRequest");
                    Object response = WelvoVexApiCalls.getCardNumber(activity, cardRequest);
                    
                    return new Object[] { response };
                case GET_POINTS_BY_SCANNED_TRANS:
                    apiURL = (String) params.get("apiURL");
                    GetPointsByScannedTransRequest getPointsRequest 
                            = (GetPointsByScannedTransRequest) params.get("getPointsByScannedTransRequest");
                    // The result of the scan call is not kept; true is reported once it returns.
                    WelvoVexApiCalls.getPointsByScannedTrans(activity, apiURL, getPointsRequest);
                    
                    return new Object[] { true };
                }
                
                // Every WalletAction has a case above, so this line only meets Java's rule that
                // the method must return after the switch.
                return new Object[0];
            }

            @Override
            public void onResult(Object... data) {
                if (hasCallback) {
                    // data[0] is the single element that each case returns.
                    callback.onSuccess(data[0]);
                }
            }

            @Override
            public void onError(Exception e, boolean isForeground) {
                if (hasCallback) {
                    // The runner's error is passed to the callback; isForeground is not used.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Each AccountAction reads only some of these arguments, and the entry points pass null for
     * the rest.
     */
    public synchronized static void runAccountAction(final Activity activity, final AccountAction action, 
            final String emailOrCode, final IdentityValidation idValidation, 
            final ReferenceWelvoVexRequest welvoVexRequest, final MessengerAccount messengerAccount, 
            final AccountCallback callback) {
        final boolean hasCallback = callback != null;
        
        // Account actions share authThread, separate from the wallet and identify slots.
        BackgroundTaskRunner.runTask(activity, authThread, hasCallback, new TaskCallbacks() {
            @Override
            public void onStart() {
                // Clears authThread for this task.
                setAuthenticateThread(null);
            }

            @Override
            public void onFinish() {
                if (hasCallback) {
                    callback.onCancel();
                }
            }

            @Override
            public Thread startThread(Runnable process) {
                // Stores the new thread in authThread and returns it to the runner.
                return setAuthenticateThread(new Thread(process));
            }

            @Override
            public boolean isCached(UserSession session) {
                return false;
            }

            @Override
            public Object[] loadData(UserSession session) {
                switch (action) {
                case EMAIL_CHECK:
                    WelvoVexApiCalls.requestVerificationCode(activity, emailOrCode);
                    Object reference = 
                            WelvoVexApiCalls.getReferenceWelvoVex(activity, welvoVexRequest);
                    
                    return new Object[] { reference };
                case VALIDATE:
                    WelvoVexApiCalls.validateIdentity(activity, idValidation);
                    return new Object[] { true };
                case AUTHENTICATE:
                    // authenticateLive receives the runner's session along with the account, and
                    // its return value is passed on unchanged.
                    Object authenticated 
                        = WelvoVexApiCalls.authenticateLive(activity, session, messengerAccount);
                    
                    return new Object[] { authenticated };
                case FORGOT_PASSWORD:
                    WelvoVexApiCalls.requestVerificationCode(activity, emailOrCode);
                    return new Object[] { true };
                case DISCONNECT:
                    WelvoVexApiCalls.registerMessengerAccount(activity, session, messengerAccount);
                    return new Object[] { true };
                }
                // All five AccountAction values have a case, so none of them produces this empty
                // result; if it were returned, onResult's length check would skip onSuccess.
                return new Object[0];
            }

            @Override
            public void onResult(Object... data) {
                if (hasCallback && data.length > 0) {
                    callback.onSuccess(data[0]);
                }
            }

            @Override
            public void onError(Exception e, boolean isForeground) {
                if (hasCallback) {
                    callback.onError(e);
                }
            }
        });
    }
    
    /**
     * Assigns and returns the thread so that startThread can store it and hand it back in one
     * expression; it is also called with null to clear the slot.
     */
    public static Thread setAuthenticateThread(Thread thread) {
        authThread = thread;
        return thread;
    }
    
    /**
     * Same pattern as setAuthenticateThread, for the identify slot.
     */
    public static Thread setIdentifyThread(Thread thread) {
        identifyThread = thread;
        return thread;
    }
    
    /**
     * Same pattern as setAuthenticateThread, for the wallet slot used by execute.
     */
    public static Thread setWalletThread(Thread thread) {
        walletThread = thread;
        return thread;
    }
}
