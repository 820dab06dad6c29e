/*
 * Declares the Retrofit endpoints the app calls: article lookups for FAQ entries and ad positions,
 * contact-form and feedback submissions, and push filter registration. Retrofit builds the
 * implementation from these annotations. Each method returns an unexecuted Call that the caller
 * must execute or enqueue. Query arguments go into the URL, and Part or Field arguments form the
 * request body.
 */
package com.jaldatix.storyboardKIWI.service;

import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.jaldatix.storyboardKIWI.model.FAQModel;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface APIService {

    @POST("Articles.ashx")
    Call<List<FAQModel>> getFaq(@Query("Call") String call,@Query("StoreKey") String apiKew,
                                @Query("device") String device);

    /**
     * Shares its endpoint with getFaq and differs only in its query parameters and in the list
     * type the response body is parsed into.
     */
    @POST("Articles.ashx")
    Call<List<AdDTO>> getNewAdPositions(@Query("Call") String call,@Query("StoreKey") String apiKew,
                                            @Query("phone") int isTab, @Query("deviceos")int deviceos);

    /**
     * Multipart, so an attached file can travel with the text; the caller must wrap each text
     * value in a RequestBody, while the file part carries its own name.
     */
    @Multipart
    @POST("ContactFormData.ashx")
    Call<Integer> submitContactUSForm(@Query("Device") String deviceId,@Query("StoreKey") String appKey,
                                      @Query("AppVersion") String appVersion,@Query("User") int isTablet,
                                      @Part("Text") RequestBody description,@Part("Name") RequestBody yourName,
                                      @Part("Email") RequestBody yourEmail,@Part MultipartBody.Part file);

    /**
     * Form-encoded counterpart of the contact form, with no file, so plain String fields are
     * enough.
     */
    @FormUrlEncoded
    @POST("AppReview.ashx")
    Call<Integer> submitFeedback(@Query("Device") String deviceId,@Query("StoreKey") String appKey,
                                 @Query("AppVersion") String appVersion,@Query("User") int isTablet,
                                 @Field("Text") String description,@Field("Name") String yourName,
                                 @Field("Email") String yourEmail);

    @GET("PushFilters.ashx")
    Call<Integer> getPushFilters(@Query("Device") String deviceId,@Query("AppID ") String appKey,@Query("Filters") String filters);

}
