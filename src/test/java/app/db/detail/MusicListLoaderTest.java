package app.db.detail;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.data.EpisodeInfo;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MusicListLoaderTest {
    @Test
    public void backgroundMusicListIsStoredForTheRecorder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        AtomicReference<List<EpisodeInfo>> music = new AtomicReference<>();
        ObnonexDatabase.getInstance(context).musicDao().getAll().observeForever(list -> {
            if (list != null && !list.isEmpty()) music.set(list);
        });

        MusicListLoader.fetchMusicList(context);

        waitFor(() -> music.get() != null);
        assertEquals(2, music.get().size());
        assertEquals("Calm", music.get().get(0).getDescription());
    }
}
