/*
 * Declares a Retrofit endpoint that posts a form-encoded page number and page length and decodes
 * the reply as a vehicle list.
 */
package com.lanravik.app.webservice;

import com.lanravik.app.model.VehicleModelNew;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetAllVehicle {
    @FormUrlEncoded
    @POST("/api/Home/get_data")

    Call<List<VehicleModelNew>> getAllVehicle(
            @Field("page_no") int page_no,
            @Field("page_length") int page_length

    );
}
