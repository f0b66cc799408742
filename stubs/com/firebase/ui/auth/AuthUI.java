// Stand-in for FirebaseUI's AuthUI, a sign-in service that is not rebuilt here: build() gives the
// Intent that would open the sign-in screen, carrying the chosen providers, theme and URLs. The
// screen answers with a result Intent that IdpResponse reads.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig("phone");
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent intent = new Intent("com.firebase.ui.auth.SIGN_IN");

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig provider : providers) {
                ids.add(provider.providerId);
            }
            intent.putStringArrayListExtra("providers", ids);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra("theme", theme);
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra("tos_url", tosUrl);
            intent.putExtra("privacy_url", privacyPolicyUrl);
            return this;
        }

        /**
         * Returns the same Intent on every call, so later setter calls alter an Intent already
         * built; FirebaseUI builds a fresh one each call.
         */
        public Intent build() {
            return intent;
        }
    }
}
