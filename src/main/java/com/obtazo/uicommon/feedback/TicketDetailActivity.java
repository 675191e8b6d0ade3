/*
 * Shows one support ticket's conversation thread and lets the user post a reply note to it. The
 * ticket arrives as JSON in the launching intent and is parsed in onCreate, and setupView then
 * builds the list and starts the first load. Each refresh clears the adapter, re-fetches the
 * ticket, puts the ticket's own text first as a conversation, and then appends the ticket's
 * non-private conversations. Sending validates the text, blocks touches while the note is created,
 * appends the returned note, and clears the input only when a note came back. Every subscription
 * is added to one CompositeDisposable, which is disposed in onDestroy.
 */
package com.obtazo.uicommon.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obtazo.commonandroid.Freshdesk.ConversationEntity;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;
import com.obtazo.uicommon.activity.BaseActivity;
import com.obtazo.uicommon.validation.CharacterLengthValidation;
import com.obtazo.uicommon.validation.EditTextValidator;
import com.obtazo.uicommon.validation.NullOrEmptyValidation;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class TicketDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "TicketDetailActivity";
    /**
     * Intent extra key whose value is a Gson-serialised TicketEntity; onCreate parses it into
     * mTicketEntity.
     */
    public static final String EXTRA_INITIAL_TICKET = "ticket";

    /**
     * Holds the list shown on screen; refresh and send both add rows through it.
     */
    private ConversationsAdapter mConversationAdapter;

    private ViewGroup mUIWrapperMain;
    private ViewGroup mUIWrapperProgress;

    private SwipeRefreshLayout mUIRefresh;
    private EditText mUINoteBodyEdit;
    private EditTextValidator mFeedbackValidator;

    /**
     * Starts as the ticket from the intent and is replaced by the fetched ticket on each refresh
     * when that fetch returns a non-null entity.
     */
    private TicketEntity mTicketEntity;
    /**
     * Result of the latest send, reset to null when a send starts; the send's doFinally reads it
     * to decide whether to clear the input.
     */
    private ConversationEntity mReturnedConversation;

    /**
     * Collects the refresh and send subscriptions so onDestroy can dispose any that are still
     * running.
     */
    private CompositeDisposable mCompositeDisposable;

    private AtomicBoolean mInProgress = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The ticket is parsed and the disposable container is created before super.onCreate runs,
        // so both are set before the base class's own onCreate work.
        if (getIntent().getExtras() != null) {
            String ticketString = getIntent().getStringExtra(EXTRA_INITIAL_TICKET);
            if (!TextUtils.isEmpty(ticketString)) {
                mTicketEntity = new Gson().fromJson(ticketString, TicketEntity.class);
            }
        }

        setupTitle(mTicketEntity.getSubject());

        mCompositeDisposable = new CompositeDisposable();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check avoids disposing twice; once disposed, a CompositeDisposable disposes anything
        // added to it later at once.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ticket_detail);
    }

    @Override
    protected void setupView() {
        super.setupView();

        mUIWrapperMain = findViewById(R.id.wrapperMain);
        mUIWrapperProgress = findViewById(R.id.wrapperProgress);

        mUIRefresh = findViewById(R.id.swipeRefresher);
        mUIRefresh.setOnRefreshListener(this);

        ImageButton btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        mUINoteBodyEdit = findViewById(R.id.edit_content);

        // Send is allowed only when the note passes both checks: it must not be empty, and it must
        // pass the character-count check with the limits 20 and Integer.MAX_VALUE. Each check has
        // its own error message.
        mFeedbackValidator = new EditTextValidator(this, mUINoteBodyEdit)
                .addExecutor(new NullOrEmptyValidation(this, getString(R.string.common_feedback_validate_message_error)))
                .addExecutor(new CharacterLengthValidation(this, getString(R.string.common_feedback_validate_message_incorrect_characters_count), Integer.MAX_VALUE, 20));

        RecyclerView lstConversations = findViewById(R.id.lstConversation);

        // The adapter is given a new empty ArrayList, and reset, add and addSingle change that
        // same list in place.
        mConversationAdapter = new ConversationsAdapter(this, mTicketEntity, new ArrayList<ConversationEntity>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lstConversations.setLayoutManager(layoutManager);
        // Vertical orientation is set after the manager is attached; the first layout pass has not
        // run yet, so rows still lay out vertically.
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        lstConversations.setAdapter(mConversationAdapter);
        lstConversations.setItemAnimator(new DefaultItemAnimator());

        // Starts the first load as soon as the views exist, without waiting for the user to swipe.
        refresh();

    }

    /**
     * Shows the spinner and starts a load from code. setRefreshing(true) does not call the
     * listener, so onRefresh is called by hand. Posting to the view runs both after the current
     * layout work, so the spinner can appear.
     */
    private void refresh() {

        mUIRefresh.post(new Runnable() {
            @Override
            public void run() {
                mUIRefresh.setRefreshing(true);
                onRefresh();
            }
        });

    }

    /**
     * Runs on a user swipe or from refresh(). After a one-second delay it chains two requests:
     * fetch the ticket, then fetch its conversations. The adapter ends up holding the ticket's
     * original text first, followed by the public conversations.
     */
    @Override
    public void onRefresh() {

        // A Handler made with no looper uses the calling thread's looper, which here is the main
        // thread, so the request starts on the main thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty query map, passed unchanged to the conversations request.
                Map<String, Object> query = new HashMap<String, Object>();

                TicketMethods.getInstance().getViewTicketObservable(String.valueOf(mTicketEntity.getId()))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Clears rows from the previous load before the new requests
                                // start, so repeated swipes do not pile up duplicate rows.
                                mConversationAdapter.reset();
                            }
                        })
                        .flatMap(new Function<TicketEntity, ObservableSource<Response<List<ConversationEntity>>>>() {
                            @Override
                            public ObservableSource<Response<List<ConversationEntity>>> apply(TicketEntity ticketEntity) throws Exception {
                                // If the fetch yields a null ticket, the ticket already held is
                                // kept and used for the original-text row and the conversations
                                // request.
                                if (!Utility.isNull(ticketEntity)) {
                                    mTicketEntity = ticketEntity;
                                }

                                // The ticket's own description becomes the first row, added before
                                // any fetched conversation.
                                mConversationAdapter.addSingle(ConversationEntity.createOriginalConversation(mTicketEntity));

                                return TicketMethods.getInstance().getConversationsByTicketIdObservable(mTicketEntity.getId(), query)
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        mUIRefresh.setRefreshing(false);
                    }
                }).subscribe(new Observer<Response<List<ConversationEntity>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response<List<ConversationEntity>> response) {

                        // A response with no body counts as zero conversations and adds nothing.
                        // For example, a body of 3 entries with one private entry adds 2 rows
                        // after the original-text row.
                        final int conversationSize = response.body() != null ? response.body().size() : 0;

                        Log.d(TAG, "onNext: ConversationEntity size is:" + conversationSize);

                        List<ConversationEntity> newconversations = new ArrayList<>();
                        if (response.body() != null) {
                            for (ConversationEntity conversationEntity : response.body()) {

                                // Null entries and private notes are skipped, so only public
                                // conversations are shown.
                                if (Utility.isNull(conversationEntity)) {
                                    continue;
                                }

                                if (conversationEntity.getIsPrivate()) {
                                    continue;
                                }

                                newconversations.add(conversationEntity);
                            }
                        }

                        mConversationAdapter.add(newconversations);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, whatever rows the adapter already holds stay in place; only
                        // a toast is shown.
                        Toast.makeText(mContext, getString(R.string.common_feedback_fetch_failed), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        }, 1000);


    }

    /**
     * Handles the send button. After validation and hiding the keyboard, it posts the text as a
     * new note on the ticket, using the ticket's user id as the author.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnSend) {

            // If validation fails, the validator shows its message and nothing is sent.
            if (!mFeedbackValidator.validate()) {
                return;
            }

            hideKeyboard();

            TicketMethods.getInstance().getCreateNoteObservable(mTicketEntity.getId(),
                    new ConversationEntity(mTicketEntity.getUserId(),
                            mUINoteBodyEdit.getText().toString()))
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            mReturnedConversation = null;
                            showProgress();
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideProgress();

                            // The input is cleared only if a note came back; after an error the
                            // typed text stays so the user can retry.
                            if (!Utility.isNull(mReturnedConversation)) {
                                mUINoteBodyEdit.setText("");
                            }
                        }
                    }).subscribe(new Observer<ConversationEntity>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(ConversationEntity conversationEntity) {

                    mReturnedConversation = conversationEntity;

                    // The created note is appended at the end of the list without reloading the
                    // thread.
                    mConversationAdapter.addSingle(mReturnedConversation);
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(mContext, getString(R.string.common_feedback_send_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            });


        }

    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches, which blocks repeat taps on send
     * until hideProgress clears the flag.
     */
    private void showProgress() {
        mInProgress.set(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mUIWrapperProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showProgress in reverse: hides the overlay, marks progress done and lets touches
     * through again.
     */
    private void hideProgress() {
        mUIWrapperProgress.setVisibility(View.GONE);
        mInProgress.set(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideKeyboard() {
        if (mUINoteBodyEdit != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mUINoteBodyEdit.getWindowToken(), 0);
        }
    }

    /**
     * Lists the conversations, choosing a customer or agent bubble for each row. When the list is
     * empty it shows a single "no content" row.
     */
    class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_AGENT = 100;
        private final int VIEW_CUSTOMER = 101;
        private final int VIEW_EMPTY = 102;

        private Context context;
        /**
         * Holds the ticket given at construction; row type checks read the activity's
         * mTicketEntity instead.
         */
        private TicketEntity owner;
        private List<ConversationEntity> conversations;

        ConversationsAdapter(Context context, TicketEntity ticketEntity, List<ConversationEntity> conversations) {

            this.context = context;
            this.owner = ticketEntity;
            this.conversations = conversations;

        }

        /**
         * Replaces the backing list instead of copying into it, so later reset and add calls
         * change the list passed here.
         */
        void updateDataSource(List<ConversationEntity> conversations) {
            this.conversations = conversations;
            notifyDataSetChanged();
        }

        /**
         * Clears the same list passed to the constructor; getItemCount then reports the single
         * empty row.
         */
        void reset() {
            conversations.clear();
            notifyDataSetChanged();
        }

        /**
         * Null or empty input is ignored, so no redraw happens for an empty result.
         */
        void add(List<ConversationEntity> newConversations) {

            if (newConversations == null || newConversations.size() == 0) {
                return;
            }

            conversations.addAll(newConversations);
            notifyDataSetChanged();
        }

        /**
         * A null conversation is ignored, such as a null ticket passed to
         * createOriginalConversation upstream.
         */
        void addSingle(ConversationEntity newConversation) {

            if (newConversation == null) {
                return;
            }

            conversations.add(newConversation);
            notifyDataSetChanged();
        }

        /**
         * A row whose author id equals the ticket's user id is shown as customer, and any other
         * author as agent. With no conversations, position 0 is the placeholder row.
         */
        @Override
        public int getItemViewType(int position) {

            if (conversations.size() > 0) {

                // equals is called on the conversation's user id, so that id must be non-null for
                // any non-empty list.
                if (conversations.get(position).getUserId().equals(mTicketEntity.getUserId())) {
                    return VIEW_CUSTOMER;
                } else {
                    return VIEW_AGENT;
                }
            } else {
                return VIEW_EMPTY;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The empty-row holder is the default, so a view type outside the three constants
            // still gets a valid holder.
            RecyclerView.ViewHolder viewHolder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_no_content, parent, false));

            if (viewType == VIEW_CUSTOMER) {

                viewHolder = new NormalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freshdesk_conversation_customer, parent, false));

            } else if (viewType == VIEW_AGENT) {

                viewHolder = new NormalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freshdesk_conversation_agent, parent, false));

            } else if (viewType == VIEW_EMPTY) {

                viewHolder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_no_content, parent, false));

            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Switches on the holder's type rather than on the position, so the cast to
            // NormalViewHolder only happens for holders built from the conversation layouts.
            switch (holder.getItemViewType()) {
                case VIEW_AGENT:
                case VIEW_CUSTOMER:

                    NormalViewHolder viewHolder = (NormalViewHolder) holder;
                    // The body is HTML. Html.fromHtml turns it into styled text, and
                    // LinkMovementMethod makes links in it tappable.
                    viewHolder.txtBody.setText(Html.fromHtml(conversations.get(position).getHTMLBody()));
                    viewHolder.txtBody.setMovementMethod(LinkMovementMethod.getInstance());

                    break;
                case VIEW_EMPTY:
                    break;
            }

        }

        /**
         * Returns 1 for an empty list so the placeholder row is shown. For example, 0
         * conversations gives 1 row, and 3 conversations give 3 rows.
         */
        @Override
        public int getItemCount() {

            if (conversations.size() > 0) {
                return conversations.size();
            } else {
                return 1;
            }
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder {

            EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for both customer and agent layouts; each layout must have a TextView with id
         * txtBody.
         */
        class NormalViewHolder extends RecyclerView.ViewHolder {

            TextView txtBody;

            NormalViewHolder(View itemView) {
                super(itemView);

                txtBody = itemView.findViewById(R.id.txtBody);
            }
        }

    }

}
