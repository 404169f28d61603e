package com.quadatro.viva.globaltools;

import android.content.Context;

import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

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
import app.wallet.model.CardItem;
import app.wallet.model.TopUpState;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.model.BranchPhoto;
import com.quadatro.viva.model.ChatGroup;
import com.quadatro.viva.model.CheckFriend;
import com.quadatro.viva.model.ContactLocation;
import com.quadatro.viva.model.Coupon;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.model.FlashNews;
import com.quadatro.viva.model.Identification;
import com.quadatro.viva.model.LikeDetails;
import com.quadatro.viva.model.LikeInterAction;
import com.quadatro.viva.model.MessengerApiModel;
import com.quadatro.viva.model.MoneyTransferSolution.FeesPolicy;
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
import com.quadatro.viva.model.PartnerTown;
import com.quadatro.viva.model.WelvoVexModel;
import com.quadatro.viva.model.ZalbeTia;
import com.quadatro.viva.objects.SearchResult;

/**
 * The REST interfaces of the messenger, wallet, partner and money-transfer services. The clients
 * themselves are built by ApiClientFactory, on the shared OkHttp client.
 */
public abstract class ApiClient {

    /**
     * Result of an asynchronous request: the body on success, the status and message on an error
     * answer, the exception when no answer came.
     */
    public interface ResultCallback {
        void onSuccess(Object result);

        void onError(int code, String message);

        void onFailure(Throwable error);
    }

    public interface ResultCallback2 {
        void onSuccess(Object data);

        void onError(int statusCode, String message);

        void onFailure(Throwable exception);
    }

    public static Retrofit getInstance(Context context) {
        return ApiClientFactory.createSessionRetrofit(context);
    }

    public static Retrofit getClient(Context context) {
        return ApiClientFactory.createTimeoutRetrofit(context);
    }

    public static Retrofit getRetrofit() {
        return ApiClientFactory.createLiveRetrofit();
    }

    public static Retrofit createRetrofit() {
        return ApiClientFactory.createLiveRetrofit();
    }

    public static Retrofit createDefaultRetrofit() {
        return ApiClientFactory.createDefaultRetrofit();
    }

    public static Retrofit createTimeoutRetrofit(Context context) {
        return ApiClientFactory.createTimeoutRetrofit(context);
    }

    public static Retrofit createSessionRetrofit(Context context) {
        return ApiClientFactory.createSessionRetrofit(context);
    }

    public static Retrofit createAppRetrofit(Context context) {
        return ApiClientFactory.createAppRetrofit(context);
    }

    public static Retrofit createSecondaryRetrofit() {
        return ApiClientFactory.createSecondaryRetrofit();
    }

    public static Retrofit createSharedClientRetrofit(Context context, long id) {
        return ApiClientFactory.createSharedClientRetrofit(context, id);
    }

    public static Retrofit createLiveRetrofit() {
        return ApiClientFactory.createLiveRetrofit();
    }

    public static Retrofit createMerchantRetrofit(String merchant) {
        return ApiClientFactory.createMerchantRetrofit(merchant);
    }

    public interface BranchPhotoByIdApi {
        @GET("api/branchPhotoById/getBranchPhotos")
        Call<ArrayList<BranchPhoto>> getBranchPhotos(@Query("browseToken") String browseToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("arg4") String arg4, @Query("arg5") String arg5, @Query("arg6") String arg6, @Query("arg7") String arg7);
    }

    public interface CatalogOrderApi {
        @GET(ApiClientFactory.PATH_CATALOG_ORDER_GET_ORDER_DETAILS)
        Call<OrderDetails> getOrderDetails(@Header("Authorization") String token, @Query("transNumber") String transNumber, @Query("version") String version);
    }

    public interface ChatGroupApi {
        @GET("api/chatGroup/getGroupInfo")
        Call<ArrayList<ChatGroup>> getGroupInfo(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("groupId") String groupId, @Query("userId") String userId, @Query("version") String version);

        @GET("api/chatGroup/getGroups")
        Call<ArrayList<ChatGroup>> getGroups(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("groups") String groups, @Query("userId") String userId, @Query("version") String version);
    }

    public interface ContactLocationApi {
        @GET("api/contactLocation/getContactLocation")
        Call<ArrayList<ContactLocation>> getContactLocation(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("contactId") String contactId, @Query("userId") String userId, @Query("version") String version);
    }

    public interface CouponApi {
        @GET("api/coupon/getCoupons")
        Call<ArrayList<Coupon>> getCoupons(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("walletId") String walletId, @Query("version") String version);
    }

    public interface ElectionsApi {
        @POST("api/elections/postSecretVoteList")
        Call<ResponseBody> postSecretVoteList(@Body ArrayList arg0);

        @POST("api/elections/postVoterList")
        Call<ResponseBody> postVoterList(@Body ArrayList arg0);

        @POST("api/elections/postRunningVotes")
        Call<ResponseBody> postRunningVotes(@Body ArrayList arg0);

        @GET("api/elections/getVoters")
        Call<ArrayList<ElectionsModel.Voter>> getVoters(@Query("kalamId") int kalamId);

        @GET("api/elections/getRunningLists")
        Call<ArrayList<ElectionsModel.RunningList>> getRunningLists(@Query("kalamId") int kalamId);

        @GET("api/elections/getCandidates")
        Call<ArrayList<ElectionsModel.Candidate>> getCandidates(@Query("kalamId") int kalamId);

        @GET("api/elections/getDelegates")
        Call<ArrayList<ElectionsModel.Delegate>> getDelegates(@Query("userId") String userId);

        @POST("api/elections/postDelegateVotes")
        Call<ResponseBody> postDelegateVotes(@Body ElectionsModel.Result.RKalam arg0);

        @POST("api/elections/postCandidateVotes")
        Call<ResponseBody> postCandidateVotes(@Body ArrayList arg0);
    }

    public interface FlashNewsApi {
        @GET("api/flashNews/getFlashNews")
        Call<ArrayList<FlashNews>> getFlashNews(@Header("Authorization") String accessToken, @Query("appKey") String appKey, @Query("parentFolderId") String parentFolderId);
    }

    public interface FriendApi {
        @GET("api/friend/getFriendsByCountry")
        Call<ArrayList<CheckFriend>> getFriendsByCountry(@Header("Authorization") String sessionId, @Query("countryId") String countryId);
    }

    public interface LikeDetailsApi {
        @GET("api/likeDetails/getInteractionDetails")
        Call<ArrayList<LikeDetails>> getInteractionDetails(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("userId") String userId, @Query("contactId") String contactId, @Query("objectTypeId") String objectTypeId, @Query("mode") String mode, @Query("interactionId") String interactionId, @Query("objectId") String objectId, @Query("version") String version);
    }

    public interface LikeInteractionApi {
        @GET("api/likeInteraction/fetchInteractions")
        Call<ArrayList<LikeInterAction>> fetchInteractions(@Header("USERNAME") String username, @Header("PASSWORD") String password, @Query("COMMAND_ID") String commandId, @Query("userId") String userId, @Query("profileId") String profileId, @Query("objectType") String objectType, @Query("mode") String mode, @Query("version") String version);
    }

    public interface MerchantWallet {
        @POST("api/merchantWallet/requestPaymentCode")
        Call<ResponseBody> requestPaymentCode(@Query("arg0") String arg0, @Query("amount") long amount);
    }

    public interface MessengerApi {
        @POST("api/messenger/changeStatus")
        Call<ResponseBody> changeStatus(@Body MessengerApiModel.ChangeStatusRequest request);

        @POST("api/messenger/getAccountInfo")
        Call<MessengerApiModel.AccountInfoResponse> getAccountInfo(@Body MessengerApiModel.AccountInfoRequest request);

        @POST("api/messenger/getOneTimeToken")
        Call<MessengerApiModel.OneTimeTokenResponse> getOneTimeToken(@Body MessengerApiModel.OneTimeTokenRequest request);

        @POST("api/messenger/login")
        Call<MessengerApiModel.LoginResponse> login(@Body MessengerApiModel.LoginRequest request);

        @POST("api/messenger/registerMobile")
        Call<MessengerApiModel.MobileRegistrationResponse> registerMobile(@Body MessengerApiModel.MobileRegistrationRequest request);

        @POST("api/messenger/sendDeviceInfo")
        Call<ResponseBody> sendDeviceInfo(@Body MessengerApiModel.DeviceInfoRequest request);

        @POST("api/messenger/sendSocialInteraction")
        Call<ResponseBody> sendSocialInteraction(@Body MessengerApiModel.SocialInteractionObjectRequest request);

        @POST("api/messenger/uploadProfilePicture")
        Call<ResponseBody> uploadProfilePicture(@Body MessengerApiModel.UploadProfilePictureRequest request);

        @POST("api/messenger/verifyMobile")
        Call<MessengerApiModel.MobileVerificationResponse> verifyMobile(@Body MessengerApiModel.MobileVerificationRequest request);
    }

    public interface PartnerApi {
        @GET("api/partner/getSubPartners")
        Call<ArrayList<Partner>> getSubPartners(@Header("Authorization") String sessionToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("partnerId") String partnerId, @Query("version") String version);
    }

    public interface PartnerBranchApi {
        @GET("api/partnerBranch/getNearbyBranches")
        Call<ArrayList<PartnerBranch>> getNearbyBranches(@Query("customerId") String customerId, @Query("offset") int offset, @Query("deviceToken") String deviceToken, @Query("type") String type, @Query("command") String command, @Query("categoryId") String categoryId, @Query("subCategoryId") String subCategoryId, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("version") String version);
    }

    public interface PartnerBranchCriteriaApi {
        @GET("api/partnerBranchCriteria/searchBranches")
        Call<ArrayList<PartnerBranch>> searchBranches(@Query("customerId") String customerId, @Query("offset") int offset, @Query("deviceToken") String deviceToken, @Query("type") String type, @Query("command") String command, @Query("criteria") String criteria, @Query("version") String version);
    }

    public interface PartnerBranchSearchApi {
        @GET(ApiClientFactory.PATH_PARTNER_BRANCH_SEARCH_GET_BRANCHES)
        Call<ArrayList<PartnerBranch>> getBranches(@Header("Authorization") String sessionToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("countryId") String countryId, @Query("casaId") String casaId, @Query("townId") String townId, @Query("categoryId") String categoryId, @Query("subCategoryId") String subCategoryId, @Query("version") String version);

        @GET(ApiClientFactory.PATH_PARTNER_BRANCH_SEARCH_GET_BRANCHES)
        Call<ArrayList<PartnerBranch>> getBranches(@Header("Authorization") String sessionToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("partnerId") String partnerId, @Query("version") String version);

        @GET("api/partnerBranchSearch/search")
        Call<ArrayList<PartnerBranch>> search(@Header("Authorization") String appToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("query") String query, @Query("partnerId") String partnerId, @Query("version") String version);

        @GET("api/partnerBranchSearch/searchBranches")
        Call<ArrayList<PartnerBranch>> searchBranches(@Header("Authorization") String sessionToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("partnerId") String partnerId, @Query("branchId") String branchId, @Query("casaId") String casaId, @Query("townId") String townId, @Query("categoryId") String categoryId, @Query("subCategoryId") String subCategoryId, @Query("version") String version);
    }

    public interface PartnerCasaApi {
        @GET(ApiClientFactory.PATH_PARTNER_CASA_GET_CASAS)
        Call<ArrayList<PartnerCasa>> getCasas(@Header("Authorization") String authToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("countryId") String countryId, @Query("version") String version);
    }

    public interface PartnerCategoryApi {
        @GET(ApiClientFactory.PATH_PARTNER_CATEGORY_GET_NEARBY_CATEGORIES)
        Call<ArrayList<PartnerCategory>> getNearbyCategories(@Header("Authorization") String authToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("version") String version);
    }

    public interface PartnerCategorySearchApi {
        @GET(ApiClientFactory.PATH_PARTNER_CATEGORY_SEARCH_GET_CATEGORIES)
        Call<ArrayList<PartnerCategory>> getCategories(@Header("Authorization") String authToken, @Query("type") String type, @Query("command") String command, @Query("countryId") String countryId, @Query("casaId") String casaId, @Query("townId") String townId, @Query("version") String version);
    }

    public interface PartnerCountryApi {
        @GET(ApiClientFactory.PATH_PARTNER_COUNTRY_GET_COUNTRIES)
        Call<ArrayList<PartnerCountry>> getCountries(@Header("Authorization") String authToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("version") String version);

        @GET(ApiClientFactory.PATH_PARTNER_COUNTRY_GET_COUNTRIES)
        Call<ArrayList<PartnerCountry>> getCountries(@Header("Authorization") String token, @Query("offset") int offset, @Query("language") String language, @Query("type") String type, @Query("command") String command, @Query("version") String version);
    }

    public interface PartnerProductApi {
        @GET("api/partnerProduct/getPartnerProducts")
        Call<ArrayList<PartnerProduct>> getPartnerProducts(@Header("Authorization") String token, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("arg5") String arg5, @Query("version") String version);
    }

    public interface PartnerSubCategoryApi {
        @GET(ApiClientFactory.PATH_PARTNER_SUB_CATEGORY_GET_SUB_CATEGORIES)
        Call<ArrayList<PartnerSubCategory>> getSubCategories(@Header("Authorization") String authToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("categoryId") String categoryId, @Query("version") String version);
    }

    public interface PartnerTownApi {
        @GET("api/partnerTown/getTowns")
        Call<ArrayList<PartnerTown>> getTowns(@Header("Authorization") String authToken, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type, @Query("command") String command, @Query("countryId") String countryId, @Query("casaId") String casaId, @Query("version") String version);
    }

    public interface PostFeedApi {
        @GET("api/postFeed/fetchPosts")
        Call<ArrayList<BalbaleItem.Post>> fetchPosts(@Header("Authorization") String token, @Query("lastPostedAt") String lastPostedAt, @Query("arg2") String arg2, @Query("arg3") String arg3, @Query("arg4") String arg4);
    }

    public interface PostSearchApi {
        @POST("api/postSearch/searchPosts")
        Call<ArrayList<BalbaleItem.Post>> searchPosts(@Query("authKey") String authKey, @Body String[] tagList, @Query("id") String id, @Query("count") String count);
    }

    public interface Services {
        public interface ReceiptApi {
            @GET("api/services/receipt/getReceipt")
            Call<WelvoVexModel.ReceiptResponse> getReceipt(@Query("qrContent") String qrContent);
        }

    }

    public interface SipPortApi {
        @POST("api/sipPort/submitReport")
        Call<ResponseBody> submitReport(@Header("Authorization") String token, @Body SearchResult result);
    }

    public interface SuggestedUserApi {
        @GET("api/suggestedUser/fetchSuggestions")
        Call<ArrayList<BalbaleItem.SocialUser>> fetchSuggestions(@Header("Authorization") String token);
    }

    public interface TransferSolutionService {
        @POST("api/transferSolution/searchOffers")
        Call<ArrayList<ReturnedSubmission>> searchOffers(@Query("query") String query, @Body MoneyTransferSolution.ToleranceFilter filter);

        @GET("api/transferSolution/fetchLebanonOffers")
        Call<ArrayList<ReturnedSubmission>> fetchLebanonOffers(@Query("arg0") String arg0, @Query("arg1") String arg1);

        @GET("api/transferSolution/filterLebanonOffers")
        Call<ArrayList<ReturnedSubmission>> filterLebanonOffers(@Query("countryId") Integer countryId, @Query("currencyId") Integer currencyId, @Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("fromAmount") Double fromAmount, @Query("toAmount") Double toAmount, @Query("arg6") String arg6, @Query("arg7") String arg7);

        @GET("api/transferSolution/fetchOffers")
        Call<ArrayList<ReturnedSubmission>> fetchOffers(@Query("arg0") String arg0, @Query("arg1") String arg1);

        @GET("api/transferSolution/filterOffers")
        Call<ArrayList<ReturnedSubmission>> filterOffers(@Query("countryId") Integer countryId, @Query("currencyId") Integer currencyId, @Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("fromAmount") Double fromAmount, @Query("toAmount") Double toAmount, @Query("arg6") String arg6, @Query("arg7") String arg7);

        @GET("api/transferSolution/getMyOffers")
        Call<ArrayList<ReturnedSubmission>> getMyOffers(@Header("Authorization") String token);

        @POST("api/transferSolution/cancelSubmission")
        Call<ResponseBody> cancelSubmission(@Query("id") String id);

        @GET("api/transferSolution/getFeesPolicy")
        Call<FeesPolicy> getFeesPolicy();

        @POST("api/transferSolution/getDocumentsData")
        Call<ArrayList<MoneyTransferSolution.Document>> getDocumentsData(@Body MoneyTransferSolution.DocumentData documentData);

        @GET("api/transferSolution/getAgreementInfo")
        Call<MoneyTransferSolution.AgreementInfo> getAgreementInfo(@Query("mainSubmissionInfoId") String mainSubmissionInfoId, @Query("submissionInfoId") String submissionInfoId);

        @Multipart
        @POST("api/transferSolution/uploadReceiptFile")
        Call<ResponseBody> uploadReceiptFile(@Query("id") String id, @Query("id2") String id2, @Query("transferNumber") String transferNumber, @Query("name") String name, @Query("extension") String extension, @Part("image") RequestBody image);

        @POST("api/transferSolution/saveTransferNumber")
        Call<ResponseBody> saveTransferNumber(@Query("id") String id, @Query("id2") String id2, @Query("transferNumber") String transferNumber, @Query("arg3") String arg3, @Query("arg4") String arg4, @Query("arg5") String arg5);

        @POST("api/transferSolution/confirmMoneyReceived")
        Call<ResponseBody> confirmMoneyReceived(@Query("submissionId") String submissionId, @Query("partnerSubmissionId") String partnerSubmissionId);

        @GET("api/transferSolution/getCountries")
        Call<ArrayList<MoneyTransferSolution.Country>> getCountries();

        @GET("api/transferSolution/getCurrencies")
        Call<ArrayList<MoneyTransferSolution.Currency>> getCurrencies();

        @GET("api/transferSolution/getSubmissionInfo")
        Call<MoneyTransferSolution.SubmissionInfo> getSubmissionInfo(@Query("submissionId") String submissionId);

        @POST("api/transferSolution/submitOffer")
        Call<MoneyTransferSolution.ReturnedSubmission> submitOffer(@Body MoneyTransferSolution.Submission submission);

        @GET("api/transferSolution/getEscrowAccounts")
        Call<ArrayList<MoneyTransferSolution.EscrowAccount>> getEscrowAccounts();

        @GET("api/transferSolution/getBanks")
        Call<ArrayList<MoneyTransferSolution.Bank>> getBanks(@Query("arg0") long countryId);

        @GET("api/transferSolution/getFavorisedSubmissions")
        Call<ArrayList<ReturnedSubmission>> getFavorisedSubmissions(@Header("Authorization") String token);
    }

    public interface UserApi {
        @GET(ApiClientFactory.PATH_USER_GET_USER)
        Call<BalbaleItem.SocialUser> getUser(@Query("key") String key, @Query("id") String id);
    }

    public interface UserSearchApi {
        @GET("api/userSearch/searchUsers")
        Call<ArrayList<BalbaleItem.SocialUser>> searchUsers(@Query("authKey") String authKey, @Query("searchText") String searchText);
    }

    public interface WelvoVexApi {
        @POST("api/welvoVex/createWallet")
        Call<ResponseBody> createWallet(@Body WelvoVexModel.CreateWalletRequest request);

        @POST("api/welvoVex/registerMessengerAccount")
        Call<ResponseBody> registerMessengerAccount(@Body WelvoVexModel.MessengerAccount account);

        @POST("api/welvoVex/validateIdentity")
        Call<ResponseBody> validateIdentity(@Body WelvoVexModel.IdentityValidation validation);

        @GET("api/welvoVex/hasAccount")
        Call<ResponseBody> hasAccount(@Query("messengerID") String messengerID, @Query("arg1") String arg1);

        @GET("api/welvoVex/listTransactions")
        Call<List<WelvoVexModel.AccountWallet>> listTransactions(@Header("Authorization") String bearer, @Query("page") int page);

        @GET("api/welvoVex/getAccountBalance")
        Call<WelvoVexModel.AccountBalanceResponse> getAccountBalance(@Query("clientID") long clientID);

        @POST("api/welvoVex/getCardNumber")
        Call<WelvoVexModel.CardNumberResponse> getCardNumber(@Body WelvoVexModel.CardNumberRequest request);

        @POST("api/welvoVex/getPublicAuthCode")
        Call<ResponseBody> getPublicAuthCode(@Body Identification scannedCode);

        @POST("api/welvoVex/getPointsByScannedTrans")
        Call<ResponseBody> getPointsByScannedTrans(@Body WelvoVexModel.GetPointsByScannedTransRequest request);

        @POST("api/welvoVex/setPaymentItems")
        Call<List<TopUpState>> setPaymentItems(@Body List keys);

        @GET("api/welvoVex/listAccounts")
        Call<List<CardItem>> listAccounts(@Query("messengerToken") String messengerToken);

        @GET("api/welvoVex/listPoints")
        Call<List<WelvoVexModel.GiftDetails>> listPoints(@Query("clientID") long clientID);

        @GET("api/welvoVex/getPaymentCode")
        Call<ResponseBody> getPaymentCode(@Query("arg0") String arg0, @Query("paymentAmount") long paymentAmount);

        @POST("api/welvoVex/updateProfile")
        Call<ResponseBody> updateProfile(@Query("clientId") long clientId, @Body WelvoVexModel.ProfileDetails profile);

        @POST("api/welvoVex/getReferenceWelvoVex")
        Call<WelvoVexModel.ReferenceWelvoVexResponse> getReferenceWelvoVex(@Body WelvoVexModel.ReferenceWelvoVexRequest request);

        @POST("api/welvoVex/addWallet")
        Call<ResponseBody> addWallet(@Body WelvoVexModel.AddWalletRequest request);

        @POST("api/welvoVex/authenticate")
        Call<WelvoVexModel.AuthResponse> authenticate(@Query("grant_type") String grant_type, @Query("arg1") long arg1, @Query("arg2") String arg2, @Query("arg3") String arg3);

        @POST("api/welvoVex/requestVerificationCode")
        Call<Boolean> requestVerificationCode(@Query("messengerToken") String messengerToken);

        @GET("api/welvoVex/getPaymentQr")
        Call<ResponseBody> getPaymentQr(@Query("arg0") String arg0, @Query("walletId") long walletId);

        @GET("api/welvoVex/getBalance")
        Call<WelvoVexModel.AccountBalanceResponse> getBalance(@Query("walletId") long walletId);
        /** WelvoVexClient hands listTransfers/listTransferHistory the service (live) id first and the wallet's id second. */
        public interface DemoWalletApi {
            @GET("api/welvoVex/demoWallet/listTransfers")
            Call<List<WelvoVexModel.WalletStatement>> listTransfers(@Query("liveId") long liveId, @Query("walletId") long walletId);

            @GET("api/welvoVex/demoWallet/listTransferHistory")
            Call<List<WelvoVexModel.WalletTransactionsReport>> listTransferHistory(@Query("liveId") long liveId, @Query("walletId") long walletId);

            @POST("api/welvoVex/demoWallet/transferWallet")
            Call<ResponseBody> transferWallet(@Query("liveId") long liveId, @Body WelvoVexModel.WalletTransferRequest request);
        }

        public interface InvoiceService {
            @POST("api/welvoVex/invoice/submitClaim")
            Call<ResponseBody> submitClaim(@Body com.quadatro.viva.welvovex.activities.ReceiptClaimActivity.ClaimRequest req);
        }

        public interface ReceiptApi {
            @POST("api/welvoVex/receipt/submitPayment")
            Call<ResponseBody> submitPayment(@Body com.quadatro.viva.welvovex.activities.FactureNormaliseeScanActivity.PaymentRequest paymentRequest);
        }

    }

    public interface ZalbeTiaApi {
        @GET("api/zalbeTia/fetchBranches")
        Call<ArrayList<ZalbeTia.SPBranch>> fetchBranches(@Header("Authorization") String token, @Query("city") String city, @Query("area") String area, @Query("version") String version);
    }

    public interface ZalbeTiaService {
        @POST("api/zalbeTia/validateStructuredAddress")
        Call<ZalbeTia.Validate> validateStructuredAddress(@Query("tenant") String tenant, @Query("buildingNumber") String buildingNumber, @Query("streetName") String streetName, @Query("city") String city, @Query("district") String district, @Query("postalCode") String postalCode, @Query("additionalCode") String additionalCode);

        @POST("api/zalbeTia/validateAddress")
        Call<ZalbeTia.Validate> validateAddress(@Query("tenant") String tenant, @Query("address") String address);

        @GET("api/zalbeTia/getAddressCountries")
        Call<ArrayList<AddressCountry>> getAddressCountries(@Header("Authorization") String userToken, @Query("service") String service, @Query("version") String version);
    }

    public interface ZalbeTiaSubscribeApi {
        @POST("api/zalbeTiaSubscribe/subscribe")
        Call<ZalbeTia.CustomerProfile> subscribe(@Header("Authorization") String sessionToken, @Query("name") String name, @Body ZalbeTia.CustomerProfile profile);
    }

    public interface ZalbeTiaValidationApi {
        @POST("api/zalbeTiaValidation/validate")
        Call<ZalbeTia.CustomerProfile> validate(@Header("Authorization") String sessionToken, @Query("name") String name, @Body ZalbeTia.ValidInfo info);
    }
}
