/*
 * Checks that the launcher, with nobody signed in, offers Log in and Register, and that tapping
 * Log in starts LoginActivity.
 */
package com.brimebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimebex.activity.HomeActivity;
import com.brimebex.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void signedOutLauncherOffersLogInAndRegister() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Log in", "Register")));

        click(home, R.id.tv_Home_Login);
        // Passes only if the tap started LoginActivity; the intent itself is not inspected.
        Intent next = started(home, LoginActivity.class.getName());
    }
}
