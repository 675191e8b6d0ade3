/*
 * Builds one shared Retrofit client for the helpdesk API and wraps its TicketService calls as
 * RxJava observables for tickets, conversations and notes. Most methods return cold observables
 * that the caller subscribes to and schedules; createTicket and getTickets instead subscribe
 * immediately, running the request on the io scheduler and delivering results on the main thread.
 * Ticket creation sends a JSON body or a multipart form depending on whether attachment Uris are
 * given, and the two paging methods follow the link header recursively, emitting every page in
 * order.
 */
package com.obtazo.commonandroid.Freshdesk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.HttpLogInterceptor;
import com.obtazo.commonandroid.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TicketMethods {

    private static final String TAG = TicketMethods.class.getSimpleName();

    private final String KEY_ATTACHMENT = "attachments[]";
    private static volatile TicketMethods instance;
    private TicketService mTicketService;
    private Retrofit mRetrofit;

    private TicketMethods() {
        HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(httpLogInterceptor).connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).build();
        mRetrofit = new Retrofit.Builder().client(okHttpClient).addConverterFactory(GsonConverterFactory.create(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl(Configuration.URL_HELPDESK).build();
        mTicketService = mRetrofit.create(TicketService.class);
    }

    /**
     * The volatile field makes a fully built instance visible to other threads, and the second
     * null check inside the lock stops two threads from both constructing one.
     */
    public static TicketMethods getInstance() {
        if (instance == null) {
            synchronized (TicketMethods.class) {
                if (instance == null) {
                    instance = new TicketMethods();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null ticket, so callers must check before subscribing; nothing is sent
     * until the returned observable is subscribed.
     */
    public Observable<TicketEntity> getCreateTicketObservable(Context context, TicketEntity ticketEntity, List<Uri> uriList) {

        if (ticketEntity == null) {
            return null;
        }

        Observable<TicketEntity> observable;
        // Any Uri switches the request to multipart, even if every file part later fails to build
        // and the attachment list ends up empty.
        if (uriList == null || uriList.size() == 0) {
            observable = mTicketService.createTicket(ticketEntity);
        } else {
            List<MultipartBody.Part> uriParams = getFileMultipartBody(context, uriList);
            observable = mTicketService.createTicketWithAttachment(ticketEntity.toRequestBodyMap(),
                    uriParams,
                    ticketEntity.getCCEmailsRequestBodyList(),
                    ticketEntity.getTagsRequestBodyList());
        }

        return observable;
    }

    public Observable<TicketEntity> getUpdateTicketObservable(TicketEntity ticketEntity) {

        if (ticketEntity == null) {
            return null;
        }

        // The id becomes a path string; a ticket without an id sends the text "null".
        return mTicketService.updateTicket(String.valueOf(ticketEntity.getId()), ticketEntity);
    }

    /**
     * The request runs on the io scheduler, results and doFinally arrive on the main thread after
     * the terminal event (or on disposal), and doOnSubscribe runs on the calling thread. A null
     * ticket returns without invoking any callback.
     */
    public void createTicket(Context context, Observer<TicketEntity> onCreateClickListener, TicketEntity ticketEntity, List<Uri> uriList, Consumer<? super Disposable> DoOnSubscribe, Action doFinally) {

        if (ticketEntity == null) {
            return;
        }

        if (uriList == null || uriList.size() == 0) {
            mTicketService.createTicket(ticketEntity)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(DoOnSubscribe)
                    .doFinally(doFinally)
                    .subscribe(onCreateClickListener);
        } else {
            List<MultipartBody.Part> uriParams = getFileMultipartBody(context, uriList);

            mTicketService.createTicketWithAttachment(ticketEntity.toRequestBodyMap(),
                    uriParams,
                    ticketEntity.getCCEmailsRequestBodyList(),
                    ticketEntity.getTagsRequestBodyList())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(DoOnSubscribe)
                    .doFinally(doFinally)
                    .subscribe(onCreateClickListener);
        }
    }

    /**
     * Every file is sent under the same part name, attachments[]; Uris for which prepareFilePart
     * returns null are skipped, so the result can be shorter than the input or empty.
     */
    private List<MultipartBody.Part> getFileMultipartBody(Context context, List<Uri> uriList) {

        List<MultipartBody.Part> uriParams = new ArrayList<>();

        for (Uri uri : uriList) {
            MultipartBody.Part part = Utility.prepareFilePart(context, uri, KEY_ATTACHMENT);
            if (part == null) {
                continue;
            } else {
                uriParams.add(part);
            }
        }

        return uriParams;
    }

    /**
     * Same threading as createTicket; the Response wrapper keeps the headers so callers can read
     * the paging link.
     */
    public void getTickets(Observer<Response<List<TicketEntity>>> ticketListCallback, Map<String, Object> params, Consumer<? super Disposable> DoOnSubscribe, Action doFinally) {
        mTicketService.getTickets(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DoOnSubscribe)
                .doFinally(doFinally)
                .subscribe(ticketListCallback);
    }

    /**
     * Unscheduled single-page variant of getTickets; the caller chooses threads.
     */
    public Observable<Response<List<TicketEntity>>> getTicketsObservable(Map<String, Object> params) {
        return mTicketService.getTickets(params);
    }

    public Observable<TicketEntity> getViewTicketObservable (String ticketId) {
        return mTicketService.viewTicket(ticketId);
    }

    /**
     * Fetches one page, then checks its link header (OkHttp header lookup ignores case). If
     * present, the next page's params are parsed from it and this method is called again;
     * concatWith starts that request only after the current page is emitted, so pages arrive in
     * order, one request at a time, until a response has no link header.
     */
    public Observable<Response<List<TicketEntity>>> getAllTicketsObservable(final Map<String, Object> params) {
        Observable<Response<List<TicketEntity>>> observable = mTicketService.getTickets(params).concatMapDelayError(new Function<Response<List<TicketEntity>>, ObservableSource<? extends Response<List<TicketEntity>>>>() {
            @Override
            public ObservableSource<? extends Response<List<TicketEntity>>> apply(Response<List<TicketEntity>> listResponse) throws Exception {

                Observable<Response<List<TicketEntity>>> observable = Observable.empty();
                try {
                    String linkHeader = listResponse.headers().get("link");

                    if (linkHeader == null || TextUtils.isEmpty(linkHeader)) {
                        observable = Observable.just(listResponse);
                    } else {
                        Map<String, Object> newParams = FreshdeskHelper.getInstance().getNextLinkQueryMap(linkHeader);
                        observable = Observable.just(listResponse).concatWith(getAllTicketsObservable(newParams));
                    }
                } catch (Exception e) {
                    // If the header cannot be parsed, this page is still emitted, paging stops,
                    // and the stream ends with that exception.
                    Log.e(TAG, "getTicketsObservable exception:" + e.getMessage());
                    observable = Observable.just(listResponse).concatWith(Observable.<Response<List<TicketEntity>>>error(e));
                }

                return observable;
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d(TAG, throwable.getMessage());
            }
        });

        return  observable;
    }

    /**
     * Pages conversations the same way as getAllTicketsObservable but without the try/catch or
     * logging: if the link header cannot be parsed, the exception thrown in apply ends the stream
     * with an error, after the pages already emitted.
     */
    public Observable<Response<List<ConversationEntity>>> getConversationsByTicketIdObservable (final Long ticketId, final Map<String, Object> params) {
        return mTicketService.getConversationsByTicketId(ticketId, params)
                .concatMapDelayError(new Function<Response<List<ConversationEntity>>, ObservableSource<? extends Response<List<ConversationEntity>>>>() {
            @Override
            public ObservableSource<? extends Response<List<ConversationEntity>>> apply(Response<List<ConversationEntity>> listResponse) throws Exception {
                String linkHeader = listResponse.headers().get("link");

                Observable<Response<List<ConversationEntity>>> observable = Observable.empty();
                if (linkHeader == null || TextUtils.isEmpty(linkHeader)) {
                    observable = Observable.just(listResponse);
                } else {
                    Map<String, Object> newParams = FreshdeskHelper.getInstance().getNextLinkQueryMap(linkHeader);
                    observable = Observable.just(listResponse).concatWith(getConversationsByTicketIdObservable(ticketId, newParams));
                }

                return observable;
            }
        });
    }

    /**
     * The note request is sent only when the returned observable is subscribed.
     */
    public Observable<ConversationEntity> getCreateNoteObservable (Long ticketId, ConversationEntity conversationEntity) {
        return mTicketService.createNote(ticketId, conversationEntity);
    }
}
