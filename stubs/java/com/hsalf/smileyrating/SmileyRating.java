// Stand-in for the SmileyRating view library, which no registry serves: five tappable faces,
// the chosen one shown in full, the others faded.
package com.hsalf.smileyrating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows five tappable faces; a tap makes that face opaque, fades the rest and hands its Type,
 * rated ordinal plus one, to any set listener.
 */
public class SmileyRating extends LinearLayout {

    public enum Type {
        TERRIBLE("\uD83D\uDE2B"), BAD("\uD83D\uDE41"), OKAY("\uD83D\uDE10"), GOOD("\uD83D\uDE42"), GREAT("\uD83D\uDE00");

        private final String face;

        Type(String face) {
            this.face = face;
        }

        public int getRating() {
            return ordinal() + 1;
        }
    }

    public interface OnSmileySelectedListener {
        void onSmileySelected(Type type);
    }

    private OnSmileySelectedListener listener;

    public SmileyRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Type type : Type.values()) {
            TextView face = new TextView(context);
            face.setText(type.face);
            face.setTextSize(32);
            face.setPadding(12, 0, 12, 0);
            face.setAlpha(0.4f);
            face.setOnClickListener(v -> {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(getChildAt(i) == v ? 1f : 0.4f);
                }
                if (listener != null) {
                    listener.onSmileySelected(type);
                }
            });
            addView(face);
        }
    }

    public void setSmileySelectedListener(OnSmileySelectedListener listener) {
        this.listener = listener;
    }
}
