// Stand-in for Google Identity's GetSignInIntentRequest: carries the server client id.
package com.google.android.gms.auth.api.identity;

/**
 * Holds only the client id, not the nonce or hosted domain.
 */
public class GetSignInIntentRequest {
    final String serverClientId;

    private GetSignInIntentRequest(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String serverClientId;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetSignInIntentRequest build() {
            return new GetSignInIntentRequest(serverClientId);
        }
    }
}
