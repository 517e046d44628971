/*
 * Tests the profile editor against a server started in the test, with the local profile saved as
 * Ada Lovelace, female. The form opens prefilled. Saving with an empty first name shows a toast
 * and sends no update-user request. Saving a new name, bio and picked photo updates the server's
 * user, keeps the gender, puts the picture under the server's image path and updates the saved
 * first name.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.profile.FollowTest;
import app.profile.UserProfile;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    /**
     * Signs out after each test so the signed-in user does not carry over to the next one.
     */
    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    @Test
    public void savingSendsNameBioGenderAndPhotoAndAnEmptyFirstNameIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        Store.User me = FollowTest.signIn("Ada", "Lovelace");
        // Seeds the local profile the form prefills from; the "female" set here is what the later
        // gender check expects to survive the save.
        UserProfile.saveUser(context, me.id, "", "Ada", "Lovelace", "female", "");

        EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);
        EditText firstName = activity.findViewById(R.id.first_name);
        assertEquals("Ada", firstName.getText().toString());

        firstName.setText("");
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(context.getString(R.string.first_name_empty_message), ShadowToast.getTextOfLatestToast());
        // No logged request starting with POST /update-user shows the refused save reached no
        // server route.
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("POST /update-user")));

        firstName.setText("Augusta");
        ((EditText) activity.findViewById(R.id.bio)).setText("Notes on the engine");
        // The picked photo, as the gallery hands it back.
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 JPEG gives the picker result a real file to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.change_profile_picture).performClick();
        // Answers the intent the picture button started with RESULT_OK and the photo's file Uri,
        // as the gallery would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(activity).clickMenuItem(R.id.save);
        // The screen finishing marks the end of the save, so the user's fields are read only after
        // it.
        waitFor(activity::isFinishing);
        assertEquals("Augusta", me.firstName);
        assertEquals("Notes on the engine", me.bio);
        assertEquals("female", me.gender);
        // The picture value is the failure message, so a mismatch shows the stored URL; the user
        // id in the prefix ties the image to this user.
        assertTrue(me.picture, me.picture.startsWith(server.url() + "/img/profile-" + me.id + "-"));
        assertEquals("Augusta", UserProfile.getSavedFirstName(context));
    }
}
