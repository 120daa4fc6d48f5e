/*
 * Declares the API's Retrofit calls. Each one hits the single path index.php, and the caller picks
 * the endpoint through the route query parameter. Replies come back wrapped in ApiResponse and are
 * decoded by Gson. The two POST calls send their Map as a JSON body. ApiClient.init builds an
 * implementation, and each method returns a Call that can run synchronously or asynchronously.
 */
package com.mivitix.appstore.net;

import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.model.CardRedeemData;
import com.mivitix.appstore.model.Category;
import com.mivitix.appstore.model.ConfigData;
import com.mivitix.appstore.model.DeviceAuthData;
import com.mivitix.appstore.model.PushFeedData;
import com.mivitix.appstore.model.ShareVerifyData;
import com.mivitix.appstore.model.VersionCheckData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Retrofit 接口：index.php?route=... */
public interface ApiService {

    @GET("index.php")
    Call<ApiResponse<ConfigData>> config(
            @Query("route") String route);

    /**
     * Retrofit leaves null String query values out of the URL, but int ones are always sent, so a
     * categoryId of 0 still appears as category_id=0.
     */
    @GET("index.php")
    Call<ApiResponse<AppListData>> apps(
            @Query("route") String route,
            @Query("category_id") int categoryId,
            @Query("type") String type,
            @Query("page") int page,
            @Query("limit") int limit);

    @GET("index.php")
    Call<ApiResponse<AppInfo>> appDetail(
            @Query("route") String route,
            @Query("id") int id);

    @GET("index.php")
    Call<ApiResponse<List<Category>>> categories(
            @Query("route") String route);

    @GET("index.php")
    Call<ApiResponse<VersionCheckData>> versionCheck(
            @Query("route") String route,
            @Query("version_code") int versionCode,
            @Query("version_name") String versionName);

    @GET("index.php")
    Call<ApiResponse<AppListData>> search(
            @Query("route") String route,
            @Query("q") String query);

    @GET("index.php")
    Call<ApiResponse<PushFeedData>> pushFeed(
            @Query("route") String route,
            @Query("group_id") int groupId);

    /**
     * The reply's data is not used in any fixed shape, so Object lets Gson accept whatever it
     * holds.
     */
    @GET("index.php")
    Call<ApiResponse<Object>> downloadCount(
            @Query("route") String route,
            @Query("id") int id);

    /**
     * The Gson converter serialises the Map into a flat JSON object of string values.
     */
    @POST("index.php")
    Call<ApiResponse<ShareVerifyData>> verifyShare(
            @Query("route") String route,
            @Body Map<String, String> body);

    @POST("index.php")
    Call<ApiResponse<CardRedeemData>> redeemCard(
            @Query("route") String route,
            @Body Map<String, String> body);

    @GET("index.php")
    Call<ApiResponse<DeviceAuthData>> deviceAuth(
            @Query("route") String route);
}
