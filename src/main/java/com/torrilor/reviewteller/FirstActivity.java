/*
 * An entry screen that skips sign-in when the "login" flag in the private "MyPref" preferences is
 * true and goes straight to MainActivity. Otherwise it starts FirebaseUI sign-in with Google,
 * phone and email providers. A successful result moves on to NameActivity, and a failed result
 * that carries an error shows its message.
 */
package com.torrilor.reviewteller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class FirstActivity extends AppCompatActivity {
    private static final int MY_REQUEST_CODE = 123;
    List<AuthUI.IdpConfig> providers;
    SharedPreferences sharedpreferences;
    boolean login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        sharedpreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        //reading login flag
        login = sharedpreferences.getBoolean("login", false);
        if (login) { // checking if user already logged in
            startActivity(new Intent(this, MainActivity.class)); // starting home activity
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish(); // finishing this activity
        } else {
            /*Firebase*/
            //init providers
            providers = Arrays.asList(
                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                    new AuthUI.IdpConfig.PhoneBuilder().build(),
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );

            //request sign in
            showSignInOptions();
        }
    }

    private void showSignInOptions() {
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setTheme(R.style.AppTheme)
                .setTosAndPrivacyPolicyUrls("https://app.example/",
                        "https://app.example/home/terms-conditions")
                .build(), MY_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is handled. A cancelled sign-in usually gives a null
        // response, which matches neither branch and leaves this screen open.
        if (requestCode == MY_REQUEST_CODE) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {

                // After sign-in succeeds the user goes to NameActivity rather than MainActivity.
                startActivity(new Intent(getApplicationContext(), NameActivity.class));
                finish();
            } else if (response != null && response.getError() != null) {
                //sign in failed,check response for error code
                Toast.makeText(this, "" + response.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
