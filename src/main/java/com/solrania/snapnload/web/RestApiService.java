package com.solrania.snapnload.web;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Rest APIs used for getting configurations and uploading files
 *
 */
public interface RestApiService {

    /**
     * Get the form configuration for the given query parameters
     *
     * @return form configuration response
     */
    @GET("api/s?a=gfc")
    Call<JsonObject> getFormsConfig(@QueryMap Map<String, String> formsConfigQueryParamsMap);

    /**
     * Upload a file
     *
     * @param formElementsRequestBody request body with key value pairs of form elements
     * @param file                    file body
     * @param unameVal                user name value
     * @param id                      id of the media the file is uploaded as
     * @return response body for file uploaded
     */
    @Multipart
    @POST("_ah/api/mediaendpoint/v2/media/{id}")
    Call<ResponseBody> uploadFile(@PartMap Map<String, RequestBody> formElementsRequestBody, @Part MultipartBody.Part file, @Query("user") String unameVal, @Path("id") String id);
}
