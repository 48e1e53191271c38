// Stands in for the pull-to-refresh list (com.shihang.pulltorefresh): a SwipeRefreshLayout around a SwipeMenuRecyclerView, with paging.
package com.shihang.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shihang.pulltorefresh.view.SwipeRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * A pull at the top asks the listener for page 1, a scroll to the bottom for the page after the
 * last one loaded. The caller ends each load with loadFinish or loadError.
 */
public class PullRecyclerView extends FrameLayout {

    public interface PullListener {
        /**
         * isRefresh: true for a pull at the top (page 1), false for the next page.
         */
        void onLoadData(boolean isRefresh, int page);
    }

    private final SwipeRefreshLayout refreshLayout;
    private final SwipeMenuRecyclerView swipeRecyclerView;
    private final LoadMoreFooter footer;
    private RecyclerView.Adapter adapter;
    private View emptyView;
    private int emptyHeight;
    private PullListener pullListener;
    private boolean loadMoreEnable = true;
    /** The last page loaded. */
    private int page = 1;
    /** Whether a load has ended, so that an empty list means "no data". */
    private boolean loaded;
    /** Whether the next page has been asked for and not answered yet. */
    private boolean loadingMore;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateViews();
        }
    };

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        swipeRecyclerView = new SwipeMenuRecyclerView(context);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(swipeRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullListener != null) pullListener.onLoadData(true, 1);
            }
        });
        footer = new LoadMoreFooter(context, new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        });
        swipeRecyclerView.setLoadMoreView(footer);
        swipeRecyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    public SwipeMenuRecyclerView getSwipeRecyclerView() {
        return swipeRecyclerView;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter, null);
    }

    /**
     * emptyView shows in place of the items once a load has ended with the adapter empty.
     */
    public void setAdapter(RecyclerView.Adapter adapter, View emptyView) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(dataObserver);
        if (this.emptyView != null) swipeRecyclerView.removeFooterView(this.emptyView);
        swipeRecyclerView.removeFooterView(footer);

        this.adapter = adapter;
        this.emptyView = emptyView;
        if (emptyView != null) {
            ViewGroup.LayoutParams params = emptyView.getLayoutParams();
            emptyHeight = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            swipeRecyclerView.addFooterView(emptyView);
        }
        swipeRecyclerView.addFooterView(footer);
        swipeRecyclerView.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
        updateViews();
    }

    public void setPullEnable(boolean refresh, boolean loadMore) {
        refreshLayout.setEnabled(refresh);
        loadMoreEnable = loadMore;
        if (!loadMore) swipeRecyclerView.loadMoreFinish(false, false);
        updateViews();
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Shows the refresh indicator; with notify true the listener is asked for page 1 as by a pull.
     */
    public void pullRefreshing(boolean notify) {
        refreshLayout.setRefreshing(true);
        if (notify && pullListener != null) pullListener.onLoadData(true, 1);
    }

    /**
     * Ends a load that succeeded: hasNext tells whether a further page may be asked for; dataEmpty
     * stops paging without the "no more" line.
     */
    public void loadFinish(boolean isRefresh, boolean hasNext, boolean dataEmpty) {
        refreshLayout.setRefreshing(false);
        page = isRefresh ? 1 : page + 1;
        loaded = true;
        loadingMore = false;
        swipeRecyclerView.loadMoreFinish(dataEmpty, loadMoreEnable && hasNext);
        updateViews();
    }

    /**
     * Ends a load that failed; a failed next page can be asked for again by tapping the line under the list.
     */
    public void loadError(boolean isRefresh) {
        refreshLayout.setRefreshing(false);
        loaded = true;
        loadingMore = false;
        if (!isRefresh) swipeRecyclerView.loadMoreError(0, "");
        updateViews();
    }

    /**
     * Hides the "no more data" line left by the previous query.
     */
    public void setLoadMoreNotDataVisibility() {
        if (footer.getState() == LoadMoreFooter.State.NO_MORE) footer.setState(LoadMoreFooter.State.NONE);
    }

    private void loadNextPage() {
        if (pullListener == null || !loadMoreEnable || loadingMore) return;
        loadingMore = true;
        pullListener.onLoadData(false, page + 1);
    }

    private void updateViews() {
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        if (emptyView != null) showInList(emptyView, loaded && empty, emptyHeight);
        footer.setShown(loadMoreEnable && !empty);
    }

    /**
     * Shows or hides a header or footer view of the list: a hidden one takes no room.
     */
    static void showInList(View view, boolean show, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            int wanted = show ? height : 0;
            if (params.height != wanted) {
                params.height = wanted;
                view.setLayoutParams(params);
            }
        }
        view.setVisibility(show ? VISIBLE : GONE);
    }
}
