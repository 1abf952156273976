/*
 * Builds a Retrofit client with a lenient Gson converter, requests page 0 with a page length of
 * 1000, and passes the outcome to a caller-supplied callback. The controller is itself the
 * Retrofit callback, so start must set the field before any reply arrives.
 */
package com.lanravik.app.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravik.app.model.VehicleModelNew;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitController implements Callback<List<VehicleModelNew>> {
  private MyCallBack<List<VehicleModelNew>> callback;

    public void start(MyCallBack<List<VehicleModelNew>> callback) {
        // Stored before enqueueing so the reply handlers can reach it; calling start again
        // replaces it, so any reply still pending goes to the newer callback.
        this.callback = callback;

        // Lenient parsing lets Gson accept slightly malformed JSON.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        String url="https://api.backend.example";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        GetAllVehicle myInterface = retrofit.create(GetAllVehicle.class);

        Call<List<VehicleModelNew>> response = myInterface.getAllVehicle(0, 1000
        );
        response.enqueue(this);
    }

    @Override
    public void onResponse(Call<List<VehicleModelNew>> call, Response<List<VehicleModelNew>> response) {
        // Retrofit calls this for every HTTP reply, error statuses included; those fail.
        if (response.isSuccessful())
            callback.onSuccess(response.body());
        else
            callback.onFail(new HttpException(response));
    }

    @Override
    public void onFailure(Call<List<VehicleModelNew>> call, Throwable t) {
        callback.onFail(t);
    }
}
