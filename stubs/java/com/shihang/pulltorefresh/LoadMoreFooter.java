// Stands in for the pull-to-refresh library: the "load more" line under the list of PullRecyclerView.
package com.shihang.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

class LoadMoreFooter extends TextView implements SwipeMenuRecyclerView.LoadMoreView {
    enum State { NONE, WAIT, LOADING, NO_MORE, ERROR }

    private State state = State.NONE;
    private boolean shown = true;
    private final Runnable retry;

    LoadMoreFooter(Context context, Runnable retry) {
        super(context);
        this.retry = retry;
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(13);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == State.ERROR || state == State.WAIT) {
                    onLoading();
                    LoadMoreFooter.this.retry.run();
                }
            }
        });
        update();
    }

    State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        update();
    }

    /**
     * Whether the list lets the line show at all (load more on, items in the list).
     */
    void setShown(boolean shown) {
        this.shown = shown;
        update();
    }

    private void update() {
        switch (state) {
            case WAIT: setText("上拉加载更多"); break;
            case LOADING: setText("正在加载…"); break;
            case NO_MORE: setText("没有更多数据"); break;
            case ERROR: setText("加载失败，点击重试"); break;
            default: setText("");
        }
        PullRecyclerView.showInList(this, shown && state != State.NONE, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLoading() {
        setState(State.LOADING);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        setState(dataEmpty ? State.NONE : hasMore ? State.WAIT : State.NO_MORE);
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        setState(State.WAIT);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setState(State.ERROR);
    }
}
