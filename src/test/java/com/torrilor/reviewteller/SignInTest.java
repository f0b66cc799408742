package com.torrilor.reviewteller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void launchWithoutLoginOpensSignIn() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.firebase.ui.auth.SIGN_IN", signIn.getAction());
    }
}
