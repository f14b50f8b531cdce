/*
 * RecyclerView row holder that inflates a row layout and caches child-view lookups by id. Repeated
 * setText and click-listener calls on the same row then skip searching the view tree, and the
 * setters return the holder so calls can be chained.
 */
package lanlevan.music3.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class C_BaseHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private View            mConvertView;

    public C_BaseHolder(Context context, View itemView, int layoutId) {
        super(itemView);
        mConvertView = itemView;
        mViews = new SparseArray<>();

    }

    public static C_BaseHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new C_BaseHolder(context, itemView, layoutId);
    }


    /**
     * Checks the cache first and falls back to findViewById only on a miss; a null result is
     * cached too, so an absent id is searched again on each call. The cast is unchecked, so a
     * wrong T fails with ClassCastException where the result is assigned.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }


    public C_BaseHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public C_BaseHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
