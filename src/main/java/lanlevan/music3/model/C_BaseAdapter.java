/*
 * A RecyclerView adapter whose rows all use the one layout id given at construction;
 * onCreateViewHolder builds a C_BaseHolder from it, and onBindViewHolder hands each position's
 * item to the subclass's convert.
 */
package lanlevan.music3.model;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows inflated from one layout through C_BaseHolder; subclasses bind each item in convert.
 */
public abstract class C_BaseAdapter<T> extends RecyclerView.Adapter<C_BaseHolder> {

    protected Context mContext;
    /**
     * Held by reference, not copied: later changes to the caller's list show after
     * notifyDataSetChanged.
     */
    private List<T> mDatas;
    private final int mLayoutId;

    public C_BaseAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(int position, C_BaseHolder holder, T item);

    /**
     * Keeps the given list itself; callers refresh with notifyDataSetChanged.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    @Override
    public C_BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return C_BaseHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(C_BaseHolder holder, int position) {
        convert(position, holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // Calls size on the list directly, so a null list throws NullPointerException here; pass
        // an empty list instead.
        return mDatas.size();
    }
}
