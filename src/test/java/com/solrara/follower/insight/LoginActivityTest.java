/*
 * Drives LoginActivity under Robolectric, with the served data holding one account: me, with
 * password pw and pk 1. setUp runs async tasks on the calling thread as soon as they start, so
 * after a click only the main looper needs idling. The tests cover an empty field, a wrong
 * password and a good sign-in.
 */
package com.solrara.follower.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private EditText username, password;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivityTest.serve("{users:[{pk:1,username:'me',password:'pw'}]}");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        username = activity.findViewById(R.id.login_username);
        password = activity.findViewById(R.id.login_password);
    }

    private void signIn(String name, String secret) {
        username.setText(name);
        password.setText(secret);
        activity.findViewById(R.id.login_button).performClick();
        // The task already ran during the click; idling delivers its result to onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyFieldIsRefusedOnThatField() {
        signIn("me", "");
        // The name is filled, so only the password field carries an error.
        assertNull(username.getError());
        assertNotNull(password.getError());
        // Robolectric builds a fresh application for each test, so a null client means nothing was
        // stored.
        assertNull(MyApplication.getInstance().getClient());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() {
        signIn("me", "wrong");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.getInstance().getClient());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodAccountOpensMainActivityWithTheClient() {
        signIn("me", "pw");
        // The served data gives me pk 1, so the stored client must report user id 1.
        assertEquals(Long.valueOf(1), MyApplication.getInstance().getClient().getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
