package app.truecaller;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.obnonex.www.obnonex.util.NetworkClient;

/**
 * Each call builds a new HTTP client and Retrofit instance, so nothing is shared between services
 * created here. The base URL goes through NetworkClient.rewriteUrl, so the obnonex.api setting
 * applies here too.
 */
public abstract class TruecallerServiceFactory {
    public static <S> S createService(String baseUrl,
                                      Class<S> serviceClass,
                                      final String sdkVariant,
                                      final String sdkVariantVersion
                                     ) {
        // Converter factory for request and response bodies
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(NetworkClient.rewriteUrl(baseUrl))
                                                     .addConverterFactory(GsonConverterFactory
                                                                          .create());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // Attach the SDK version headers to every request
        clientBuilder.addInterceptor(

                chain -> {
                    // OkHttp requests are immutable, so a copy is built with the extra headers.
                    // addHeader appends, so a same-named header already present is kept alongside.
                    Request request = chain.request();
                    Request.Builder newRequestBuilder = request.newBuilder();
                    newRequestBuilder.addHeader("sdkVersion", "2.7.0");
                    newRequestBuilder.addHeader("sdkVariant", sdkVariant);
                    newRequestBuilder.addHeader("sdkVariantVersion", sdkVariantVersion);
                    Request newRequest = newRequestBuilder.build();
                    return chain.proceed(newRequest);
                }
                                    );

        builder.client(clientBuilder.build());
        return builder.build().create(serviceClass);
    }

}
