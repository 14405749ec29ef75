/*
 * Builds a Retrofit REST proxy for any annotated interface, backed by an OkHttp client with 15 s
 * connect, 30 s write and 20 s read timeouts. Each call creates a fresh client and adapter, and
 * every request it sends carries an Accept header asking for JSON.
 */
package gt.com.cs.comollego.apis;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class APIService {
    public static <S> S createService(Class<S> serviceClass) {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(20, TimeUnit.SECONDS);

        // The base URL comes from the comollego.api system property and falls back to the built-in
        // default when that property is unset.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("comollego.api", "https://admin.routefinder.example/api"))
                .setLogLevel(RestAdapter.LogLevel.NONE);

        RequestInterceptor authorizationInterceptor = new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade request)
            {
                request.addHeader("Accept", "application/json");
            }
        };

        builder.setRequestInterceptor(authorizationInterceptor);
        builder.setClient(new OkClient(okHttpClient));

        RestAdapter adapter = builder.build();
        return adapter.create(serviceClass);
    }
}
