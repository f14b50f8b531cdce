/*
 * ViewGroup that places its children left to right and wraps to a new line when the next child,
 * margins included, would pass the width left after horizontal padding. onMeasure splits the
 * children into lines and records each line's views and height in two parallel lists. onLayout
 * then positions the children from those lists, so it relies on a measure pass having run first.
 */
package lanlevan.music3.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class C_FlowLayout extends ViewGroup {


    /**
     * Parallel to mLineHeight: entry i holds the views of line i, and mLineHeight entry i holds
     * the height of that line's tallest child plus its margins.
     */
    private List<List<View>> mLineViews = new ArrayList<>();
    private List<Integer> mLineHeight = new ArrayList<>();

    public C_FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public C_FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cleared on every pass, since onMeasure can run several times before a layout.
        mLineViews.clear();
        mLineHeight.clear();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int realWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();//实际可用宽度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        int width = 0;

        width = width - getPaddingLeft() - getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        List<View> lineViews = new ArrayList<>();//每行的view
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();
        //测量子view
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Margins count toward the space a child takes in its line. The cast needs
            // MarginLayoutParams, which generateLayoutParams supplies for children inflated from
            // XML.
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: with realWidth 300 and children taking 120, 120 and 100, the first two fit
            // (240) but the third would make 340, so line one holds the two 120s and the third
            // starts line two. If the very first child is wider than realWidth, an empty line of
            // height 0 is recorded before it.
            if (lineWidth + childWidth > realWidth) {//换行
                //width取最大值
                width = Math.max(lineWidth, realWidth);
                //累加高度
                height += lineHeight;
                //每一行的高度记录
                mLineHeight.add(lineHeight);
                //每一行的view记录
                mLineViews.add(lineViews);

                lineViews = new ArrayList<>();
                lineViews.add(child);
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                //行宽累加
                lineWidth += childWidth;
                //lineHeight取最大值
                lineHeight = Math.max(lineHeight, childHeight);
                lineViews.add(child);
            }

            // A line is stored only when a later child wraps, so the line holding the last child
            // is stored here. With no children the loop never runs and both lists stay empty.
            if (i == childCount - 1) {
                mLineViews.add(lineViews);
                width = Math.max(childWidth, width);
                height += lineHeight;
                mLineHeight.add(lineHeight);
            }

        }
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // With both sizes exact, the children are still measured and placed in lines, but the
            // given sizes are used as they are.
            width = realWidth;
            height = realHeight;
        }
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineCount = mLineViews.size();
        for (int i = 0; i < lineCount; i++) {
            int lineHeight = mLineHeight.get(i);//每行高度
            List<View> views = mLineViews.get(i);
            int vSize = views.size();
            for (int j = 0; j < vSize; j++) {
                View view = views.get(j);
                //布局前的left和top需要加上margin
                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
                int cLeft = left + lp.leftMargin;
                int cTop = top + lp.topMargin;
                view.layout(cLeft, cTop, cLeft + view.getMeasuredWidth(), cTop + view.getMeasuredHeight());
                //布局之后left需要累加
                left += view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // Each line restarts at the left padding, and the next line starts below the current
            // line's tallest child, margins included.
            left = getPaddingLeft();
            top += lineHeight;
        }
    }


    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }


}
