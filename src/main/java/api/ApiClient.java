/*
 * Builds one Retrofit-generated ApiService lazily and shares it across the app: getInstance
 * creates the client on its first call, and getApiService returns the same service to every
 * caller, with one base URL and Gson conversion.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app, on AppConfig's base URL. Answers are handed to the callbacks
 * on the main thread.
 */
public class ApiClient {
    private static ApiClient instance;
    private final ApiService apiService;

    private ApiClient() {
        // The handler's post method is the callback executor, so every onResponse and onFailure
        // runs on the main thread and may touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    /**
     * synchronized keeps two threads from each building a client on the first call.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
