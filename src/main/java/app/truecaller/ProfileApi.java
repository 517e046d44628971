/*
 * Retrofit interface that posts or fetches the profile at the profile path, passing the given
 * Authorization header value as is.
 */
package app.truecaller;

import com.truecaller.android.sdk.TrueProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ProfileApi {
    @POST("profile")
    Call updateProfile(@Header("Authorization") String authorization,
                          @Body TrueProfile profile);

    @GET("profile")
    Call getProfile(@Header("Authorization") String authorization);
}
