package com.obtazo.commonandroid.Freshdesk;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The helpdesk's ticket API (v2), relative to Configuration.URL_HELPDESK.
 */
public interface TicketService {

    @POST("api/v2/tickets")
    Observable<TicketEntity> createTicket(@Body TicketEntity ticketEntity);

    /**
     * Multipart form: the scalar fields and custom_fields[x] from the map, one attachments[] part
     * per file, and one cc_emails[] and tags[] part per value.
     */
    @Multipart
    @POST("api/v2/tickets")
    Observable<TicketEntity> createTicketWithAttachment(@PartMap Map<String, RequestBody> fields,
                                                        @Part List<MultipartBody.Part> attachments,
                                                        @Part("cc_emails[]") List<RequestBody> ccEmails,
                                                        @Part("tags[]") List<RequestBody> tags);

    @PUT("api/v2/tickets/{id}")
    Observable<TicketEntity> updateTicket(@Path("id") String id, @Body TicketEntity ticketEntity);

    /**
     * One page; the "link" header of the response holds the next page's URL while more remain.
     */
    @GET("api/v2/tickets")
    Observable<Response<List<TicketEntity>>> getTickets(@QueryMap Map<String, Object> query);

    @GET("api/v2/tickets/{id}")
    Observable<TicketEntity> viewTicket(@Path("id") String id);

    @GET("api/v2/tickets/{id}/conversations")
    Observable<Response<List<ConversationEntity>>> getConversationsByTicketId(@Path("id") Long id, @QueryMap Map<String, Object> query);

    @POST("api/v2/tickets/{id}/notes")
    Observable<ConversationEntity> createNote(@Path("id") Long id, @Body ConversationEntity conversationEntity);
}
