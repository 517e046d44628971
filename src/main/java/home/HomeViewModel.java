/*
 * Fetches the top profiles with a Volley GET carrying the device's ANDROID_ID, parses the "users"
 * array and upserts it into the Room user table on the database executor. Results never come back
 * from load; the UI sees them only through the LiveData from getProfiles, which updates when the
 * table changes. Each call to load upserts again.
 */
package home;

import android.app.Application;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The explore screen's top profiles: load() fetches them from the backend into the user table,
 * getProfiles() follows the table's top users.
 */
public class HomeViewModel extends AndroidViewModel {
    private static final String TOP_PROFILES_URL = "https://api.audiostream.example/user/top/";

    public HomeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<User>> getProfiles() {
        return ObnonexDatabase.getInstance(getApplication()).getUpsertDao().observeAll();
    }

    public void load() {
        String androidId = Settings.Secure.getString(getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // For example, an id "abc" yields ".../user/top/?device_id=abc".
        String url = String.format(Locale.ENGLISH, "%s?device_id=%s", TOP_PROFILES_URL, androidId);
        HeaderedJsonRequest request = new HeaderedJsonRequest(getApplication(), Request.Method.GET, url,
                null, this::onProfiles, this::onError);
        NetworkClient.getInstance(getApplication()).enqueueRequest(request);
    }

    private void onProfiles(JSONObject response) {
        List<User> users = new ArrayList<>();
        try {
            JSONArray array = response.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // The id is read separately from the JSON; an entry without "id" throws and ends
                // the loop.
                User user = User.fromJson(json, json.getInt("id"));
                // The weight orders the top profiles; it is stored as the rating.
                user.setRating(json.optDouble("weight", 0));
                users.add(user);
            }
        } catch (JSONException e) {
            Log.e(HomeViewModel.class.getSimpleName(), e.toString());
        }
        // Runs off the main thread, because Room does not allow writes on it.
        ObnonexDatabase.getDatabaseExecutor().execute(() ->
                ObnonexDatabase.getInstance(getApplication()).getUpsertDao().upsertAll(users, false));
    }

    /**
     * Failures are only logged; the table keeps its earlier rows, so getProfiles goes on showing
     * the last stored profiles.
     */
    private void onError(VolleyError error) {
        Log.d(HomeViewModel.class.getSimpleName(), error.toString());
    }
}
