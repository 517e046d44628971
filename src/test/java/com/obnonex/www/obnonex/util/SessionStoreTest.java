package com.obnonex.www.obnonex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
    @Test
    public void eachSessionGetsANewIdThatLaterReadsSee() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's start made the first session.
        assertNotNull(SessionStore.getSessionId(context));

        SessionStore.createSession(context);
        String first = SessionStore.getSessionId(context);
        assertEquals(first, UUID.fromString(first).toString());

        SessionStore.createSession(context);
        assertNotEquals(first, SessionStore.getSessionId(context));
    }
}
