/*
 * Checks C_FlowLayout's wrapping and measuring under Robolectric. Six 40-wide children in a
 * 100-wide layout fit two per line, so each line's top is the sum of the tallest child of every
 * line above it. One test lets the height follow the content; the other gives exact sizes that
 * must be kept while the children still wrap.
 */
package lanlevan.music3;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import lanlevan.music3.model.C_FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /**
     * Expected left and top of each child: two 40-wide children take 80 of 100 but a third would
     * need 120, so lines start at 0, at 30 (tallest of 30 and 10) and at 50 (30 plus the tallest
     * of 10 and 20).
     */
    private static final int[][] PLACES = {{0, 0}, {40, 0}, {0, 30}, {40, 30}, {0, 50}, {40, 50}};

    /**
     * Six children 40 wide, laid out in the given specs: lines [30, 10], [10, 20] and [10, 15].
     */
    private static C_FlowLayout layOut(int widthSpec, int heightSpec) {
        C_FlowLayout flow = new C_FlowLayout(RuntimeEnvironment.getApplication(), null);
        int[] heights = {30, 10, 10, 20, 10, 15};
        for (int height : heights) {
            View child = new View(RuntimeEnvironment.getApplication());
            flow.addView(child, new ViewGroup.MarginLayoutParams(40, height));
        }
        // Measures, then lays out at the measured size as a parent would; children get their
        // positions only from layout.
        flow.measure(widthSpec, heightSpec);
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        for (int i = 0; i < PLACES.length; i++) {
            assertEquals("left of " + i, PLACES[i][0], flow.getChildAt(i).getLeft());
            assertEquals("top of " + i, PLACES[i][1], flow.getChildAt(i).getTop());
        }
        return flow;
    }

    @Test
    public void childrenWrapIntoLinesAsHighAsTheirTallestChild() {
        C_FlowLayout flow = layOut(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 30 + 20 + 15 = 65, the tallest child of each line added up, with no margins since the
        // params set none.
        assertEquals(30 + 20 + 15, flow.getMeasuredHeight());
    }

    @Test
    public void anExactSizeIsKeptAndTheChildrenStillWrap() {
        C_FlowLayout flow = layOut(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // EXACTLY 200 wins over the 65 the content needs, and the last child keeps its requested
        // 40 px width.
        assertEquals(200, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(5).getWidth());
    }
}
