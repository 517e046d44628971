package search;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchApiTest {

    private static List<SearchItem> search(String query) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        SearchApi.search(context, query, answer::set, e -> fail(e.toString()));
        return SearchApi.parseItems(context, await(answer));
    }

    @Test
    public void aChannelIsFoundByItsNameAndLinksToItsScreen() throws Exception {
        List<SearchItem> items = search("night");
        assertEquals(1, items.size());
        assertEquals("Night Stories", items.get(0).getTitle());
        assertEquals("channel", items.get(0).getType());
        assertEquals("obnonex://channel/c1", items.get(0).getIntentData());
    }

    @Test
    public void aQueryMatchingNothingGivesNoResults() throws Exception {
        assertEquals(0, search("zzzz").size());
    }
}
