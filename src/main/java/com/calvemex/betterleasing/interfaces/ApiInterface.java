/*
 * Declares the backend endpoints as Retrofit calls. ApiClient builds the only implementation
 * against the base_url resource, and every relative path here resolves under that URL. A method
 * only builds a Call; nothing is sent until the caller runs execute(), as the read-receipt
 * services do on their worker thread, or enqueue(), whose callbacks ApiClient posts to the main
 * thread. Gson turns JSON bodies into the named model types. The list endpoints page with page and
 * size query values.
 */
package com.calvemex.betterleasing.interfaces;

import com.calvemex.betterleasing.attachment.Apartment;
import com.calvemex.betterleasing.attachment.Attachment;
import com.calvemex.betterleasing.attachment.Dashboard;
import com.calvemex.betterleasing.attachment.ResidentMessage;
import com.calvemex.betterleasing.attachment.TokenRequest;
import com.calvemex.betterleasing.attachment.User;
import com.calvemex.betterleasing.parcel.reply.MessageReply;
import com.calvemex.betterleasing.parcel.reply.MessageSummary;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend calls. Login answers the token in the "Authorization" response header; every other
 * call but the sign-up ones sends it back in the "Authorization" request header.
 */
public interface ApiInterface {

    /**
     * Sends the credentials as the JSON body and converts the answer body to a User; the token is
     * read from the response headers, so callers must keep the whole Response and not only its
     * body.
     */
    @POST("auth/login")
    Call<User> authLogin(@Body User user);

    /**
     * Sent without an Authorization header, so it can run before any token is stored.
     */
    @POST("residents/validate-email")
    Call<User> validateEmail(@Body User user);

    /**
     * Also sent without the token header, like the other sign-up call.
     */
    @PUT("residents")
    Call<User> tenantUpdate(@Body User user);

    /**
     * The answer stays a raw ResponseBody and is not converted by Gson, so callers can only look
     * at the status and the raw bytes.
     */
    @POST("residents/fcm-token")
    Call<ResponseBody> sendToken(@Body TokenRequest tokenRequest, @Header("Authorization") String authorization);

    /**
     * rentalSiteId is an int and becomes one path segment.
     */
    @GET("apartments/{rentalSiteId}")
    Call<Apartment> getApartmentInfo(@Path("rentalSiteId") int rentalSiteId, @Header("Authorization") String authorization);

    @GET("dashboard")
    Call<Dashboard> getRecentMessages(@Header("Authorization") String authorization);

    /**
     * Converts to the message package's MessagePage, which holds a page of announcements and its
     * last flag; the inbox and sent calls use the paging package's class of the same simple name.
     */
    @GET("announcements")
    Call<com.calvemex.betterleasing.message.MessagePage> loadAnnouncements(@Header("Authorization") String authorization, @Query("page") int page, @Query("size") int size);

    @GET("messages/inbox")
    Call<com.calvemex.betterleasing.paging.MessagePage> inboxMessages(@Header("Authorization") String authorization, @Query("page") int page, @Query("size") int size);

    @GET("messages/sent")
    Call<com.calvemex.betterleasing.paging.MessagePage> outboxMessages(@Header("Authorization") String authorization, @Query("page") int page, @Query("size") int size);

    /**
     * Retrofit URL-encodes the id into the path; a null id makes Retrofit throw before anything is
     * sent.
     */
    @DELETE("messages/{id}")
    Call<ResponseBody> deleteMessage(@Path("id") String id, @Header("Authorization") String authorization);

    /**
     * messageModel goes as a query value beside the path id; MessageInboxReadReceiptService calls
     * this with execute().
     */
    @PUT("messages/{id}/read")
    Call<ResponseBody> markMessageRead(@Path("id") String id, @Query("messageModel") String messageModel, @Header("Authorization") String authorization);

    /**
     * AttachmentReadReceiptService calls this synchronously from its worker thread.
     */
    @PUT("attachments/{id}/read")
    Call<ResponseBody> markAttachmentRead(@Path("id") String id, @Header("Authorization") String authorization);

    /**
     * Answers the parcel package's ResidentMessage, not the attachment package's class of that
     * name that sendMessage posts.
     */
    @GET("inquiries/{id}")
    Call<com.calvemex.betterleasing.parcel.message.ResidentMessage> getInquiry(@Path("id") String id, @Header("Authorization") String authorization);

    @GET("messages/{id}")
    Call<MessageSummary> getMessage(@Path("id") String id, @Header("Authorization") String authorization);

    @GET("messages/{id}/replies")
    Call<List<MessageReply>> getMessageReplies(@Path("id") String id, @Header("Authorization") String authorization);

    /** The part is named "file"; the answer holds the stored file's URL. */
    @Multipart
    @POST("attachments")
    Call<Attachment> uploadFile(@Part MultipartBody.Part file, @Header("Authorization") String authorization);

    /** Posts a new general inquiry (subject, message, isUrgent, attachments as List of Attachment); 201 with the stored message. */
    @POST("messages")
    Call<ResidentMessage> sendMessage(@Body ResidentMessage message, @Header("Authorization") String authorization);
}
