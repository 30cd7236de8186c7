package com.alrevik.kitapyurdulibrary.rest;

import com.alrevik.kitapyurdulibrary.model.ResponseModel;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AlrevikService {
    /*
     * Servis adresindeki index.php dosyasındaki service cagırıyoruz.
     * */
    String SERVICE_PATH = "index.php?route=";

    /**
     * Sends no arguments beyond the route; any cookies stored by the client go with it.
     */
    @GET(SERVICE_PATH + "mobile/account")
    Call<ResponseModel> getAccountInfo();

    /**
     * Login call.
     *
     * @param email     the email adress
     * @param password  the password
     * @param timestamp the timestamp
     * @return the call
     */
    @FormUrlEncoded
    @POST(SERVICE_PATH + "mobile/login")
    Call<ResponseModel> login(@Field("email") String email, @Field("password") String password, @Field("timestamp") String timestamp);


    /**
     * Login call.
     *
     * @param email     the email adress
     * @param password  the password
     * @param timestamp the timestamp
     * @param sms       the sms
     * @return the call
     */
    @FormUrlEncoded
    @POST(SERVICE_PATH + "mobile/login")
    Call<ResponseModel> autoLogin(@Field("email") String email, @Field("password") String password, @Field("timestamp") String timestamp, @Field("sms") String sms);

    /**
     * Plain GET with no parameters.
     */
    @GET(SERVICE_PATH + "account/logout/ws_logout")
    Call<ResponseModel> logout();

    /**
     * Both values go in the query string, and Retrofit URL-encodes the message text.
     */
    @GET(SERVICE_PATH + "product/mylib/ws_add_app_feedback")
    Call<ResponseModel> sendFeedback(@Query("application_id") String application, @Query("message") String message);

    @GET(SERVICE_PATH + "account/forgotten/ws_forgotten")
    Call<ResponseModel> forgotPassword(@Query("email") String email);

    @GET(SERVICE_PATH + "product/mylib/ws_libproducts")
    Call<ResponseModel> getLibraryProductList(@Query("limit") int limit,
                                              @Query("page") int page,
                                              @Query("filter_name") String text,
                                              @Query("filter_note") String notes,
                                              @Query("filter_shelf_id") String shelf_id,
                                              @QueryMap Map<String, String> filters);

    @GET(SERVICE_PATH + "product/mylib/ws_product")
    Call<ResponseModel> getProductDetail(@Query("product_id") String id);

    @GET(SERVICE_PATH + "product/mylib/ws_libproduct")
    Call<ResponseModel> getLibProductDetail(@Query("libproduct_id") String id);

    /**
     * The body is sent as given, so its content type comes from the RequestBody the caller builds.
     */
    @POST(SERVICE_PATH + "product/mylib/ws_edit_libproduct")
    Call<ResponseModel> editLibProduct(@Body RequestBody product);

    /**
     * Posted as form fields, with the integer rating written as its decimal text.
     */
    @FormUrlEncoded
    @POST(SERVICE_PATH + "product/mylib/ws_rate_product")
    Call<ResponseModel> rateProduct(@Field("libproduct_id") String libProductId, @Field("rating") int rate);

    @FormUrlEncoded
    @POST(SERVICE_PATH + "product/mylib/ws_add_review")
    Call<ResponseModel> addReview(@Field("product_id") String product_id, @Field("text") String text, @Field("rating") int rate, @Field("application_id") String app_ids);

    @GET(SERVICE_PATH + "product/mylib/ws_reviews")
    Call<ResponseModel> getProductComments(@Query("page") int page, @Query("product_id") String product_id);

    @GET(SERVICE_PATH + "/product/mylib/ws_rate_review")
    Call<ResponseModel> rateReply(@Query("review_id") String reviewId, @Query("action") String action);

    @POST(SERVICE_PATH + "product/mylib/ws_add_libproduct")
    Call<ResponseModel> addLibProduct(@Body RequestBody product);

    @FormUrlEncoded
    @POST(SERVICE_PATH + "product/mylib/ws_add_readlist")
    Call<ResponseModel> addReadList(@Field("libproduct_id") String libproduct_id, @Field("readlist_type_id") String readlist_type_id);

    /**
     * A GET that takes only an existing product id, unlike addLibProduct, which posts a full body.
     */
    @GET(SERVICE_PATH + "product/mylib/ws_add_libproduct_from_product")
    Call<ResponseModel> addLibProductFromProduct(@Query("product_id") String product_id);

    @GET(SERVICE_PATH + "product/mylib/ws_shelves")
    Call<ResponseModel> getShelves();


    @GET(SERVICE_PATH + "product/mylib/ws_remove_libproduct")
    Call<ResponseModel> deleteLibProduct(@Query("libproduct_id") String lib_product_id);

    /**
     * The shelf name travels in the query string and is URL-encoded by Retrofit.
     */
    @GET(SERVICE_PATH + "product/mylib/ws_add_shelf")
    Call<ResponseModel> addShelf(@Query("shelf_name") String shelf_name);

    @GET(SERVICE_PATH + "product/mylib/ws_delete_shelf")
    Call<ResponseModel> deleteShelf(@Query("shelf_id") int shelf_id);

    @GET(SERVICE_PATH + "product/mylib/ws_edit_shelf")
    Call<ResponseModel> editShelf(@Query("shelf_id") int shelfId, @Query("shelf_name") String shelf_name);

    /**
     * A list argument repeats the parameter once per element, so ids 3 and 7 give
     * shelf_id[]=3&shelf_id[]=7; an empty list adds nothing.
     */
    @GET(SERVICE_PATH + "product/mylib/ws_delete_shelf_bulk")
    Call<ResponseModel> deleteShelfBulk(@Query("shelf_id[]") ArrayList<Integer> shelf_ids);

    /**
     * shelves[] repeats the same way for each shelf id, after the single libproduct_id.
     */
    @GET(SERVICE_PATH + "product/mylib/ws_edit_libproduct_shelves")
    Call<ResponseModel> updateLibProductShelves(@Query("libproduct_id") String libproductId, @Query("shelves[]") ArrayList<Integer> shelfids);

    /**
     * Only paging is fixed here; the barcode and any other criteria come through the filters map.
     */
    @GET(SERVICE_PATH + "product/mylib/ws_products")
    Call<ResponseModel> searchProductWithBarcode(
            @Query("limit") int limit,
            @Query("page") int page,
            @QueryMap Map<String, String> filters);

    /**
     * Like the barcode search, but it adds sort and order parameters and uses a different route.
     */
    @GET(SERVICE_PATH + "mobile/product/getProductList")
    Call<ResponseModel> searchProduct(
            @Query("limit") int limit,
            @Query("page") int page,
            @Query("sort") String sort,
            @Query("order") String order,
            @QueryMap Map<String, String> filters);


    @GET(SERVICE_PATH + "mobile/cart/getCartCount")
    Call<ResponseModel> getCartCount();


    @GET(SERVICE_PATH + "product/mylib/ws_readlist_types")
    Call<ResponseModel> getReadListTypes();

    @GET(SERVICE_PATH + "product/mylib/ws_excel")
    Call<ResponseModel> exportToExcel();

    /**
     * All four registration values, including the password, go in the query string of a GET.
     */
    @GET(SERVICE_PATH + "account/register/ws_register")
    Call<ResponseModel> register(@Query("email") String email,
                                 @Query("password") String password,
                                 @Query("firstname") String firstName,
                                 @Query("lastname") String lastName);

    /**
     * The one-time code is posted as a form field.
     */
    @FormUrlEncoded
    @POST(SERVICE_PATH + "mobile/otp/code")
    Call<ResponseModel> sendOtpCode(@Field("code") String otpCode);

    /**
     * Shares its route with resendSms; this POST carries the phone number, while the GET sends
     * nothing.
     */
    @FormUrlEncoded
    @POST(SERVICE_PATH + "mobile/otp/send_sms")
    Call<ResponseModel> sendSms(@Field("phone_number") String phoneNumber);

    @GET(SERVICE_PATH + "mobile/otp/send_sms")
    Call<ResponseModel> resendSms();

    /**
     * Parameterless GET; the response data is whatever the server puts in ResponseModel.
     */
    @GET(SERVICE_PATH + "mobile/config/getRemoteConfig")
    Call<ResponseModel> getRemoteConfig();


}
