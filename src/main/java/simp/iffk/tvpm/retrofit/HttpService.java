/*
 * Builds one Retrofit client on the first getService call and returns that same instance to later
 * callers, including IFFKService. The client uses Gson to turn JSON bodies into model objects. Its
 * OkHttp client logs full request and response bodies, and waits up to 60 seconds to connect and
 * up to 60 seconds to read.
 */
package simp.iffk.tvpm.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class HttpService {
    /**
     * Stays null until the first getService call fills it, and every later call reuses it.
     */
    private static Retrofit retrofit;
    // The "iffk.api.url" system property points the app at another server, such as a local stand-in.
    public static final String BASE_URL = System.getProperty("iffk.api.url", "https://festival-api.example/");


    public static Retrofit getService() {
        if (retrofit == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient okHttpClient =
                    new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).addInterceptor(httpLoggingInterceptor)
                            .connectTimeout(60, TimeUnit.SECONDS).build();

            // Retrofit rejects a base URL whose path does not end in a slash, so any override
            // through the system property must end with one.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();

        }

        return retrofit;
    }

}
