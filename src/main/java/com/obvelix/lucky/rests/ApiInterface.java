/*
 * Retrofit declarations of the panel's GET endpoints, each a relative path with query parameters;
 * RestAdapter.createAPI returns the implementation. The parental parameter is an int, and
 * CategoryFragment sends 1 or 0.
 */
package com.obvelix.lucky.rests;

import com.obvelix.lucky.callbacks.CallbackCategories;
import com.obvelix.lucky.callbacks.CallbackChannel;
import com.obvelix.lucky.callbacks.CallbackChannelDetail;
import com.obvelix.lucky.callbacks.CallbackDetailCategory;
import com.obvelix.lucky.callbacks.CallbackUser;
import com.obvelix.lucky.models.Setting;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/get_package_name")
    Call<Setting> getPackageName();

    @GET("api/get_privacy_policy")
    Call<Setting> getPrivacyPolicy();

    @GET("api/get_user_token")
    Call<CallbackUser> getUserToken(@Query("user_unique_id") String userUniqueId);

    @GET("api/get_post_detail")
    Call<CallbackChannelDetail> getPostDetail(@Query("id") String id);

    /**
     * Each method returns a Call that sends nothing until it is enqueued or executed, and each
     * Call can run only once.
     */
    @GET("api/get_posts")
    Call<CallbackChannel> getPostByPage(@Query("page") int page, @Query("count") int count, @Query("parental") int parental);

    @GET("api/get_category_index")
    Call<CallbackCategories> getAllCategories(@Query("parental") int parental);

    @GET("api/get_category_posts")
    Call<CallbackDetailCategory> getCategoryDetailsByPage(@Query("id") String id, @Query("page") int page, @Query("count") int count, @Query("parental") int parental);

    @GET("api/get_search_results")
    Call<CallbackChannel> getSearchPosts(@Query("search") String search, @Query("count") int count, @Query("parental") int parental);
}
