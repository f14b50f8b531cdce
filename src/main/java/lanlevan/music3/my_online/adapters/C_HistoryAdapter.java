/*
 * Binds each history string into a row that shows the text in tv_tag, and forwards taps on the row
 * and on its iv_delete icon to one listener set through setOnClickListener, passing the row
 * position and the string.
 */
package lanlevan.music3.my_online.adapters;

import android.content.Context;
import android.view.View;

import com.lanlevan.prodownloader.sd.R;

import lanlevan.music3.model.C_BaseAdapter;
import lanlevan.music3.model.C_BaseHolder;

import java.util.List;

public class C_HistoryAdapter extends C_BaseAdapter<String> {

    public C_HistoryAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);

    }

    /**
     * Both click handlers are replaced on every bind, so the position and item they capture always
     * match the row now on screen. With no listener set, taps are ignored.
     */
    @Override
    public void convert(final int position, C_BaseHolder holder, final String item) {
        holder.setText(R.id.tv_tag, item);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onClick(position,item);
                }
            }
        });
        holder.setViewOnClickListener(R.id.iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onDelete(position,item);
                }
            }
        });
    }



    /**
     * Shared by every row, so a later call to setOnClickListener redirects taps on rows that are
     * already bound.
     */
    private OnClickListener listener;

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * onClick reports a tap on the row itself and onDelete a tap on its delete icon, each with the
     * row position and its text.
     */
    public interface OnClickListener {
        void onClick(int position, String tag);
        void onDelete(int position,String tag);
    }
}
