package com.base.library.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of beans: subclasses create the holder and bind one bean.
 * Java, because callers use both getDatas() and .datas.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
    public Context mContext;
    private final List<T> datas = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    public BaseRecyclerAdapter(Context context, List<T> beans) {
        this(context);
        if (beans != null) datas.addAll(beans);
    }

    public List<T> getDatas() {
        return datas;
    }

    /**
     * The bean at position, or null past the end of the data.
     */
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    /**
     * Replaces the data (null clears it).
     */
    public void resetNotify(List<T> beans) {
        List<T> copy = beans == null ? new ArrayList<T>() : new ArrayList<>(beans);
        datas.clear();
        datas.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Appends beans (a next page).
     */
    public void addNotify(List<T> beans) {
        if (beans == null || beans.isEmpty()) return;
        datas.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Binds the bean at position; positions without a bean (a subclass reporting more items
     * than it holds) are left as inflated.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        if (position >= 0 && position < datas.size()) {
            onBindViewHolder(holder, datas.get(position));
        }
    }

    public void onBindViewHolder(@NonNull RecyclerHolder holder, T bean) {
    }
}
