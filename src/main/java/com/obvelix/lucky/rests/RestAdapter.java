/*
 * Builds a Retrofit implementation of ApiInterface whose base URL comes from the application's
 * config panel. Each call creates a new OkHttp client and a new Retrofit instance, with Gson
 * handling conversion.
 */
package com.obvelix.lucky.rests;

import android.content.Context;

import com.obvelix.lucky.activities.MyApplication;
import com.obvelix.lucky.config.IConfigPanel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static ApiInterface createAPI(Context context) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Timeouts are 5 seconds to connect, 10 to write and 30 to read. Passing a null cache
        // turns off response caching.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(null)
                .build();

        IConfigPanel config = MyApplication.getInstance().getConfigPanel();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.getUrlPanel() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);

        return service;
    }
}
