/*
 * Builds one Retrofit implementation of RestApiService the first time it is requested and caches
 * it in a static field. The OkHttp client behind it sets timeouts, adds a JSON content-type header
 * to each request and, in debug builds, logs full requests and responses. Responses are parsed
 * with a lenient Gson.
 */
package com.solrania.snapnload.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrania.snapnload.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client singleton class which creates Retrofit services for making  network calls
 *
 */
public class RestClient {

    public static final String BASE_URL = "http://192.168.31.211:8080/";
    private static RestApiService restAPIService;

    private RestClient() {
    }

    /**
     * Initialize the rest api service as a singleon object
     */
    private static void initialize() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // A connection attempt fails after 2 seconds, while reads and writes each allow 30
        // seconds.
        httpClient.connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (BuildConfig.DEBUG) {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            // The BODY level replaces the HEADERS level set just before it; BODY includes headers
            // as well. Outside debug builds the interceptor keeps its default level, NONE, and
            // logs nothing.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        httpClient.addInterceptor(chain -> {
            Interceptor.Chain chain1 = chain;
            Request.Builder requestBuilder = chain1.request().newBuilder();
            requestBuilder.header("Content-type", "application/json");
            return chain.proceed(requestBuilder.build());
        });

        // Added after the header interceptor, so the logged request already carries the
        // content-type header.
        httpClient.addInterceptor(logging);

        Gson gson = new GsonBuilder().setLenient().create();

        OkHttpClient client = httpClient.build();
        // Retrofit rejects a base URL that does not end in "/", so an overriding setting must keep
        // the trailing slash.
        Retrofit retrofitBuilder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                // The setting snapshot.backend.url, when set, names the server (as for the app).
                .baseUrl(System.getProperty("snapshot.backend.url", BASE_URL))
                .client(client)
                .build();
        restAPIService = retrofitBuilder.create(RestApiService.class);
    }

    /**
     * Gets rest api service as a singleton
     *
     * @return rest api service
     */
    public static RestApiService getRestAPIService() {
        if (restAPIService == null) {
            initialize();
        }
        return restAPIService;
    }
}
