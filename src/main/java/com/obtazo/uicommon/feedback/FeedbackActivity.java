/*
 * Shows the current user's support tickets in a paged list with pull-to-refresh, plus a menu
 * action that opens ticket creation with the attachments and tags passed in this activity's intent
 * extras. setupView wires the list and its pagination listener, then starts a refresh. Every load
 * goes through loadTickets: it turns the stored next-page link into a query map, fetches a page
 * off the main thread, keeps only tickets of one fixed group, appends them to the adapter and
 * stores the response's link header as the next cursor. The in-progress flag and the cursor are
 * shared by the scroll listener, the subscription callbacks and onRefresh.
 */
package com.obtazo.uicommon.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obtazo.commonandroid.Freshdesk.CachedData;
import com.obtazo.commonandroid.Freshdesk.FreshdeskHelper;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;
import com.obtazo.uicommon.activity.BaseActivity;
import com.obtazo.uicommon.adapter.PaginationScrollListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class FeedbackActivity extends BaseActivity
    implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Set to true when a request is subscribed and back to false in the finally action; the scroll
     * listener reports it as isLoading, so no second page is requested while one is in flight.
     */
    private AtomicBoolean mInProgress = new AtomicBoolean();
    private TicketsAdapter mTicketAdapter;
    private SwipeRefreshLayout mUIRefresh;
    private RecyclerView mUITicketListView;
    private LinearLayout mUIHeader;

    private CompositeDisposable mCompositeDisposable;
    /**
     * Raw link header of the last response. onRefresh sets it to null to start over, mOnSubscribe
     * clears it while a request runs, onNext replaces it with the new header and onError restores
     * the value the request was built from.
     */
    private String mNextLinkSource = null;
    /**
     * Filled from the intent extras in onCreate and only forwarded to the ticket creation screen;
     * both stay null when the extras are absent.
     */
    private List<Uri> mInitialAttachments;
    private List<String> mInitialTags;

    public static final String EXTRA_INITIAL_ATTACHMENTS = "initialAttachments";
    public static final String EXTRA_INITIAL_TAGS = "initialTags";

    /**
     * The end is reached when the helper turns the current link into an empty query map, meaning
     * the last response described no further page.
     */
    private boolean isPageReachToEnd()
    {
        return FreshdeskHelper.getInstance().getNextLinkQueryMap(mNextLinkSource).size() == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setupTitle(getString(R.string.common_feedback));
        mCompositeDisposable = new CompositeDisposable();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // Attachments arrive as a Parcelable array, and each element is cast to Uri, so a
            // non-Uri element throws ClassCastException here.
            Parcelable[] parcelableArray = bundle.getParcelableArray(EXTRA_INITIAL_ATTACHMENTS);
            if (parcelableArray != null)
            {
                mInitialAttachments = new ArrayList<>();
                for (Parcelable p : parcelableArray)
                {
                    mInitialAttachments.add((Uri) p);
                }
            }

            // Null when the extra is missing; the null is passed on unchanged to the creation
            // screen.
            mInitialTags = bundle.getStringArrayList(EXTRA_INITIAL_TAGS);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Disposing cancels any running request, so its callbacks stop touching this activity's
        // views once it is destroyed.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed())
        {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    protected void setupLayout()
    {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void setupView()
    {
        super.setupView();

        mUIRefresh = findViewById(R.id.swipeRefresher);
        mUIRefresh.setOnRefreshListener(this);

        mUIHeader = findViewById(R.id.wrapperHeader);
        mUITicketListView = findViewById(R.id.lstTicket);
        mTicketAdapter = new TicketsAdapter(this, new ArrayList<>());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mUITicketListView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mUITicketListView.setAdapter(mTicketAdapter);
        mUITicketListView.setItemAnimator(new DefaultItemAnimator());

        // When the user scrolls near the end, a placeholder footer row is appended first and the
        // next page is then loaded from the stored link.
        mUITicketListView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager)
        {
            @Override
            protected void loadMoreItems()
            {
                mTicketAdapter.addLoadingFooter();
                loadTickets();
            }

            @Override
            public boolean isLastPage()
            {
                return isPageReachToEnd();
            }

            @Override
            public boolean isLoading()
            {
                return mInProgress.get();
            }

            @Override
            public int getTotalPageCount()
            {
                // keep it 0
                return 0;
            }
        });

        // Posted so it runs once the view is attached; the spinner is shown at once because
        // onRefresh only starts loading after its one-second delay.
        mUIRefresh.post(new Runnable() {
            @Override
            public void run() {
                mUIRefresh.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_feedback_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_create_feedback)
        {
            // getStringArrayList returns an ArrayList, so the cast holds for any value it
            // produced, and null passes through; the attachment list is turned back into an array,
            // or stays null.
            FeedbackManager.getInstance().showTicketCreationActivity(
                FeedbackActivity.this,
                null,
                (ArrayList<String>)mInitialTags,
                mInitialAttachments == null ? null : mInitialAttachments.toArray(new Uri[0]));
        }
        // The base handler is still called for every item, including after the create action has
        // been handled.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // Only a successful creation result triggers a reload. The isRefreshing check keeps a
            // refresh already running from being started twice.
            if (requestCode == FeedbackManager.REQUEST_CODE_CREATE_TICKET && data != null
                && data.getBooleanExtra("result_key_ticket_created", false))
            {
                if (!mUIRefresh.isRefreshing())
                {
                    mUIRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            mUIRefresh.setRefreshing(true);
                            onRefresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * Loading needs cached user data with a non-empty email address, because the ticket query is
     * filtered by that email.
     */
    private boolean checkPreCondation(CachedData cachedData)
    {
        if (Utility.isNull(cachedData))
            return false;

        if (TextUtils.isEmpty(cachedData.getEmailAddress()))
            return false;

        return true;
    }

    /**
     * Re-read on every loadTickets call, so a changed email takes effect on the next load.
     */
    private CachedData mCachedData;

    /**
     * This runs at subscribe time, after loadTickets has already turned the link into queries.
     * Clearing the link does not change the request in flight; a failed request puts it back.
     */
    private Consumer<Disposable> mOnSubscribe = new Consumer<Disposable>() {
        @Override
        public void accept(Disposable disposable) throws Exception
        {
            mInProgress.set(true);
            mNextLinkSource = null;
        }
    };

    /**
     * Runs after completion, error or disposal. It drops the placeholder, shows the header only
     * when at least one real ticket is listed, hides the spinner and clears the in-progress flag
     * so pagination can continue.
     */
    private Action mOnFinally = new Action() {
        @Override
        public void run() throws Exception
        {
            mTicketAdapter.removeLoadingFooter();
            if (mTicketAdapter.getRealTicketsCount() > 0)
            {
                mUIHeader.setVisibility(View.VISIBLE);
            }
            else
            {
                mUIHeader.setVisibility(View.GONE);
            }
            mUIRefresh.setRefreshing(false);
            mInProgress.set(false);
        }
    };

    private void loadTickets()
    {
        // Captured before mOnSubscribe clears the field, so onError can restore the exact cursor
        // this request was built from.
        final String linkSource = mNextLinkSource;
        final Map<String, Object> queries = FreshdeskHelper.getInstance().getNextLinkQueryMap(mNextLinkSource);
        mCachedData = FreshdeskHelper.getInstance().getCachedData(this);
        // Nothing is subscribed on this path, so the spinner and footer are reset here instead of
        // by the finally action.
        if (!checkPreCondation(mCachedData))
        {
            mUIRefresh.setRefreshing(false);
            mTicketAdapter.removeLoadingFooter();
            return;
        }

        // The email and start-date filters are added only when the link's query map does not
        // already carry them, so later pages keep the values sent back in the link.
        if (!queries.containsKey("email") )
        {
            queries.put("email", mCachedData.getEmailAddress());
        }

        if (!queries.containsKey("updated_since"))
        {
            queries.put("updated_since", "2018-08-17");
        }

        // The request runs on the io scheduler and results are switched to the main thread before
        // doFinally, so onNext, onError and the finally action can update views.
        Observable<Response<List<TicketEntity>>> observable =
            TicketMethods
                .getInstance()
                .getTicketsObservable(queries)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(mOnSubscribe)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(mOnFinally);

        observable.subscribe(new Observer<Response<List<TicketEntity>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so onRefresh's clear and onDestroy's dispose can cancel this request.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Response<List<TicketEntity>> response) {
                // Only tickets whose group id equals the fixed value are kept; any other group id,
                // including a null one, is skipped.
                List<TicketEntity> tickets = new ArrayList<>();

                if (response != null && response.body() != null)
                {
                    for (TicketEntity ticket : response.body())
                    {
                        if (!Long.valueOf(2043001283548L).equals(ticket.getGroup_id()))
                            continue;

                        tickets.add(ticket);
                    }
                }

                // add ignores an empty list, so a page with no matching tickets adds no rows but
                // still advances the cursor below.
                mTicketAdapter.add(tickets);
                // A response without a link header leaves the cursor null.
                mNextLinkSource = Objects.requireNonNull(response).headers().get("link");
            }

            @Override
            public void onError(Throwable e) {
                // A toast is shown and the link restored, so scrolling can ask for the page again;
                // the shared finally action still resets the list state.
                mNextLinkSource = linkSource;
                Toast.makeText(mContext, getString(R.string.common_feedback_fetch_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, pending requests are dropped (their finally action hides the
        // spinner, so it is shown again), the list is emptied and the cursor cleared, so loading
        // restarts from the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                mCompositeDisposable.clear();
                mUIRefresh.setRefreshing(true);
                mNextLinkSource = null;
                mTicketAdapter.reset();
                loadTickets();
            }
        }, 1000);
    }

    /**
     * Holds real tickets plus, while a page loads, one placeholder ticket at the end that is drawn
     * as a loading row; an empty list is drawn as one no-content row.
     */
    class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Context context;
        private List<TicketEntity> tickets;

        private final int VIEW_ITEM = 100;
        private final int VIEW_EMPTY = 101;
        private final int VIEW_LOADING = 102;
        private boolean isLoadingAdded = false;

        TicketsAdapter(Context context, List<TicketEntity> tickets)
        {
            this.context = context;
            this.tickets = tickets;
        }

        /**
         * Replaces the backing list reference rather than copying it, then redraws everything.
         */
        void updateDataSource(List<TicketEntity> tickets)
        {
            this.tickets = tickets;

            notifyDataSetChanged();
        }

        /**
         * Clears the list in place; getItemCount then reports the single empty-view row.
         */
        void reset()
        {
            tickets.clear();
            notifyDataSetChanged();
        }

        void add(List<TicketEntity> tickets)
        {
            if(tickets == null || tickets.size() == 0)
                return;

            // While the list is empty the adapter shows one empty-view row, so that row is
            // reported removed before inserting and the notified counts stay consistent, e.g. 1
            // row goes to 0 and then to the new size.
            if (this.tickets.size() == 0)
            {
                notifyItemRemoved(0);
            }

            this.tickets.addAll(tickets);
            // Inserted range starts at the old size: with 5 tickets and 3 new ones, 3 rows are
            // inserted from position 5.
            notifyItemRangeInserted(this.tickets.size() - tickets.size(), tickets.size());
        }

        void add(TicketEntity ticket)
        {
            if(ticket == null)
                return;

            if (this.tickets.size() == 0)
            {
                notifyItemRemoved(0);
            }

            this.tickets.add(ticket);
            notifyItemInserted(this.tickets.size() - 1);
        }

        // Consider the loading view is a normal dummy ticket
        public int getRealTicketsCount()
        {
            // The placeholder is found with indexOf, so this relies on TicketEntity equality; with
            // 6 entries including the placeholder the result is 5.
            int ticketCount = tickets.size();
            int dummyIndex = tickets.indexOf(fakeLoadingTicket);
            return dummyIndex < 0 ? ticketCount : ticketCount - 1;
        }

        /**
         * Created once per adapter and reused, so the indexOf checks always look for the same
         * placeholder.
         */
        private TicketEntity fakeLoadingTicket = TicketEntity.createEmptyTicket("Fake");
        /**
         * The flag makes getItemViewType draw the last row as a loading row; the indexOf check
         * keeps a second placeholder from being appended.
         */
        public void addLoadingFooter()
        {
            isLoadingAdded = true;
            if (tickets.indexOf(fakeLoadingTicket) < 0)
            {
                add(fakeLoadingTicket);
            }
        }

        public void removeLoadingFooter()
        {
            isLoadingAdded = false;
            // Removing by position keeps the change notification exact, e.g. the last row when the
            // placeholder sits at the end.
            int position = tickets.indexOf(fakeLoadingTicket);
            if (position >= 0)
            {
                tickets.remove(position);
                notifyItemRemoved(position);
            }
        }

        class NormalVH
            extends RecyclerView.ViewHolder
        {
            TextView txtSubject;
            TextView txtStatus;
            ImageView imgIcon;


            NormalVH(View itemView)
            {
                super(itemView);
                txtSubject = itemView.findViewById(R.id.txtSubject);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                imgIcon = itemView.findViewById(R.id.imgIcon);
            }
        }

        // Loading Indicator
        class LoadingVH
            extends RecyclerView.ViewHolder
        {
            LoadingVH(View itemView)
            {
                super(itemView);
            }
        }

        class EmptyVH
            extends RecyclerView.ViewHolder
        {
            EmptyVH(View itemView)
            {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // The no-content holder is the default, so VIEW_EMPTY and any unknown type get the
            // no-content layout.
            holder = new EmptyVH(inflater.inflate(R.layout.item_common_no_content, parent, false));

            switch (viewType)
            {
                case VIEW_ITEM:
                {
                    holder = new NormalVH(inflater.inflate(R.layout.item_freshdesk_ticket, parent, false));
                    break;
                }

                case VIEW_LOADING:
                {
                    holder = new LoadingVH(inflater.inflate(R.layout.item_common_loading, parent, false));
                    break;
                }

                case VIEW_EMPTY:
                default:
                {
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int finalPosition)
        {
            switch (getItemViewType(finalPosition))
            {
                case VIEW_ITEM:
                {
                    // Only item rows are bound; loading and empty rows have fixed layouts and need
                    // no data.
                    TicketEntity ticket = tickets.get(finalPosition);

                    final NormalVH normalVH = (NormalVH)holder;
                    normalVH.txtSubject.setText(ticket.getSubject());
                    normalVH.txtStatus.setText(ticket.getDisplayedStatus(context));
                    normalVH.imgIcon.setImageResource(ticket.getStatusIconResId());

                    // The click reads the ticket at the position captured when the row was bound
                    // and opens its detail screen.
                    normalVH.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            FeedbackManager.getInstance().showFeedbackDetailActivity(mContext, tickets.get(finalPosition));
                        }
                    });
                    break;
                }

                case VIEW_LOADING:
                case VIEW_EMPTY:
                default:
                {
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // With an empty list position 0 is the empty row; otherwise only the last row is a
            // loading row, and only while the footer flag is set.
            if (tickets.size() > 0)
            {
                if (position == tickets.size() - 1 && isLoadingAdded)
                {
                    return VIEW_LOADING;
                }

                return VIEW_ITEM;
            }

            return VIEW_EMPTY;
        }

        @Override
        public int getItemCount()
        {
            // A null or empty list still reports one row, which is the empty-view row.
            return tickets == null || tickets.size() == 0 ? 1 : tickets.size();
        }

    }

    /**
     * Maps each ticket status to its localized label and falls back to the fixed text "Unknown"
     * for any other status.
     */
    private String getDisplayedStatus(TicketEntity ticketEntity)
    {
        switch (ticketEntity.getStatus())
        {
            case Open:
                return getString(R.string.common_status_open);

            case Closed:
                return getString(R.string.common_status_closed);

            case Pending:
                return getString(R.string.common_status_pending);

            case Resolved:
                return getString(R.string.common_status_resolved);

            default:
                return "Unknown";
        }
    }
}
