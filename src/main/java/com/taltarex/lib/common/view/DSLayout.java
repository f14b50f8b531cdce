/*
 * A vertical, centred LinearLayout holding a message TextView and a retry Button, both built in
 * code; setState switches between the empty, error and plain visibility states, and setButtonClick
 * wires the retry action.
 */
package com.taltarex.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.prodownloader.sd.R;

/**
 * The data state over a list: setState(View.GONE) hides it, STATE_EMPTY shows the empty text,
 * STATE_ERROR the error text with a retry button.
 */
public class DSLayout extends LinearLayout {

    /**
     * These differ from View.VISIBLE (0), INVISIBLE (4) and GONE (8), which setState passes
     * through, so a visibility value never lands in the text branch.
     */
    public static final int STATE_EMPTY = 17;
    public static final int STATE_ERROR = 18;

    private final TextView text;
    private final Button button;

    public DSLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        button = new Button(context);
        button.setText(R.string.lib_pub_retry_button);
        addView(text);
        addView(button);
    }

    public void setState(int state) {
        if (state == STATE_EMPTY || state == STATE_ERROR) {
            text.setText(state == STATE_EMPTY ? R.string.lib_pub_empty : R.string.lib_pub_error);
            button.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
            setVisibility(VISIBLE);
        } else {
            // Any other value, such as View.GONE (8), goes to setVisibility unchanged and leaves
            // the text and button as they were.
            setVisibility(state);
        }
    }

    public void setButtonClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
