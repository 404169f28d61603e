package com.quadatro.viva.model;

/**
 * Request and response bodies of the messenger REST API (ApiClient.MessengerApi).
 */
public class MessengerApiModel {

    public static class LoginRequest {
    }

    public static class LoginResponse {
        public long ClientID;

        public long getClientID() {
            return ClientID;
        }
    }

    public static class ChangeStatusRequest {
    }

    public static class UploadProfilePictureRequest {
    }

    public static class AccountInfoRequest {
    }

    public static class AccountInfoResponse {
    }

    public static class MobileRegistrationRequest {
    }

    public static class MobileRegistrationResponse {
    }

    public static class MobileVerificationRequest {
    }

    public static class MobileVerificationResponse {
    }

    public static class OneTimeTokenRequest {
    }

    public static class OneTimeTokenResponse {
        public String Token;

        public String getToken() {
            return Token;
        }
    }

    public static class DeviceInfoRequest {
    }

    public static class SocialInteractionObjectRequest {
    }
}
