package com.obnonex.www.obnonex.util;

import static app.profile.CurrentUserSyncTest.signInOnBackend;
import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ProgressBar;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MultipartRequestTest {
    @Test
    public void aProfileEditWithPhotoIsUploadedAndReportsProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signInOnBackend(context, "mary.somerville@example.com");

        // The body ProfileUpdater builds: the picture and the four UTF-8 text fields.
        ContentType text = ContentType.create("text/plain", MIME.UTF8_CHARSET);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .addPart("picture", new ByteArrayBody(new byte[2048], "me.jpg"))
                .addTextBody("first_name", "Mary", text)
                .addTextBody("last_name", "Somerville", text)
                .addTextBody("bio", "Mécanique céleste", text)
                .addTextBody("gender", "f", text);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AtomicReference<String> answer = new AtomicReference<>();
        NetworkClient.getInstance(context).enqueueRequest(new MultipartRequest(1,
                "https://api.audiostream.example/update-user/", builder.build(), bar, r -> answer.set((String) r), null));

        JSONObject data = new JSONObject(await(answer)).getJSONObject("profile").getJSONObject("data");
        assertEquals("Mécanique céleste", data.getString("bio"));
        assertEquals("f", data.getString("gender"));
        assertTrue(data.getString("picture").endsWith("-2048.jpg"));
        assertEquals(100, bar.getProgress());
    }
}
