/*
 * Drives the sign-in flow under Robolectric. FirstActivity starts the sign-in screen for a result,
 * and the tests answer it with receiveResult to reach NameActivity, an error toast, or nothing on
 * a plain cancel. NameActivity's test checks that a name is required and is saved under "username"
 * in "MyPref", and that FirstActivity, launched again afterwards, goes straight to MainActivity.
 */
package com.torrilor.reviewteller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Takes the Intent the activity started for a result; receiveResult needs this same Intent to
     * match an answer to its request.
     */
    private Intent launch(FirstActivity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void launchWithoutLoginShowsSignInWithProvidersThemeAndUrls() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent signIn = launch(activity);
        assertEquals(Arrays.asList("google.com", "phone", "password"), signIn.getStringArrayListExtra("providers"));
        assertEquals(R.style.AppTheme, signIn.getIntExtra("theme", 0));
        assertEquals("https://app.example/", signIn.getStringExtra("tos_url"));
        assertEquals("https://app.example/home/terms-conditions", signIn.getStringExtra("privacy_url"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInOkOpensNameActivity() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // An empty result Intent has no "error" extra, so IdpResponse.fromResultIntent gives a
        // response with a null error, the success case.
        shadowOf(activity).receiveResult(launch(activity), Activity.RESULT_OK, new Intent());
        assertEquals(NameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInErrorShowsItsMessageAndCancelDoesNothing() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent signIn = launch(activity);
        assertEquals(signIn, shadowOf(activity).getNextStartedActivity());
        // A null result Intent makes IdpResponse.fromResultIntent return null, so a cancel with no
        // data must show no toast and start nothing.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The "error" extra becomes the error's message, and the toast must show that text
        // unchanged.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("error", "No network"));
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nameIsRequiredThenSavedSoTheNextLaunchSkipsSignIn() {
        NameActivity activity = Robolectric.buildActivity(NameActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        activity.findViewById(R.id.btn_name_next).performClick();
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
        assertEquals("Name is required", name.getHint().toString());
        assertFalse(activity.isFinishing());

        name.setText("Ann");
        activity.findViewById(R.id.btn_name_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Mode 0 is Context.MODE_PRIVATE; the name must sit under this file and key for the
        // relaunch below to skip sign-in.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
        assertEquals("Ann", prefs.getString("username", null));

        FirstActivity relaunch = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(relaunch.isFinishing());
    }
}
