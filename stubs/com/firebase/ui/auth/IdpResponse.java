// Stand-in for FirebaseUI's IdpResponse (see AuthUI): the sign-in screen's answer. A result with
// no Intent, as after a cancel, holds no response; an "error" extra is the error's message.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final Exception error;

    private IdpResponse(Exception error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String message = data.getStringExtra("error");
        return new IdpResponse(message == null ? null : new Exception(message));
    }

    public Exception getError() {
        return error;
    }
}
