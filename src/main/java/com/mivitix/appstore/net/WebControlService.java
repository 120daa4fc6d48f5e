/*
 * Retrofit interface with one GET to api/app/check, sending mac as a query parameter and parsing
 * ApiResponse<WebControlResult>.
 */
package com.mivitix.appstore.net;

import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.WebControlResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WebControlService {

    @GET("api/app/check")
    Call<ApiResponse<WebControlResult>> check(@Query("mac") String mac);
}
