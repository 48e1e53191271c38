package com.base.library.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Switches a screen between its loading view (a spinner, or the error message) and its content.
 * The loading view's children are replaced by the helper's own. A tap on the error message runs
 * the retry action, when one is given.
 * Java, because callers use both isLoading() and .isLoading.
 */
public class LoadingHelper {
    private final View loadingView;
    private final View contentView;
    private final Function0<Unit> retry;
    private ProgressBar progressBar;
    private TextView messageView;
    private boolean loading;
    private boolean success;

    public LoadingHelper(Context context, View loadingView, View contentView) {
        this(context, loadingView, contentView, null);
    }

    public LoadingHelper(Context context, View loadingView, View contentView, Function0<Unit> retry) {
        this.loadingView = loadingView;
        this.contentView = contentView;
        this.retry = retry;
        if (loadingView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) loadingView;
            group.removeAllViews();
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            box.addView(progressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            messageView = new TextView(context);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextColor(0xFF999999);
            messageView.setTextSize(14);
            messageView.setVisibility(View.GONE);
            box.addView(messageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            group.addView(box, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (retry != null) {
                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingView();
                        LoadingHelper.this.retry.invoke();
                    }
                });
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The spinner over the hidden content; a load is running.
     */
    public void showLoadingView() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (messageView != null) messageView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * The content; the load is over and succeeded.
     */
    public void showContentView() {
        loading = false;
        success = true;
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The error message in place of the content; the load is over.
     */
    public void showErrorView(String message) {
        loading = false;
        loadingView.setVisibility(View.VISIBLE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (messageView != null) {
            messageView.setText(retry != null ? message + "\n点击重试" : message);
            messageView.setVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.GONE);
    }
}
