/*
 * Retrofit interface with two POST calls, create and verify, each sending the app key and
 * fingerprint as headers and a Truecaller SDK model as the request body. Both paths resolve
 * against the base URL the service is built with.
 */
package app.truecaller;

import com.truecaller.android.sdk.models.CreateInstallationModel;
import com.truecaller.android.sdk.models.VerifyInstallationModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface InstallationApi {
    @POST("create")
    Call createInstallation(@Header("appKey") String appKey,
                               @Header("fingerPrint") String fingerPrint,
                               @Body CreateInstallationModel model);

    @POST("verify")
    Call verifyInstallation(@Header("appKey") String appKey,
                               @Header("fingerPrint") String fingerPrint,
                               @Body VerifyInstallationModel model);
}
