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

    @Test
    public void childrenWrapIntoLinesAsHighAsTheirTallestChild() {
        C_FlowLayout flow = new C_FlowLayout(RuntimeEnvironment.getApplication(), null);
        int[] heights = {30, 10, 10, 20, 10, 15};
        for (int height : heights) {
            View child = new View(RuntimeEnvironment.getApplication());
            flow.addView(child, new ViewGroup.MarginLayoutParams(40, height));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        // Lines [30, 10], [10, 20] and [10, 15]: 30 + 20 + 15 high.
        assertEquals(65, flow.getMeasuredHeight());
        int[][] expected = {{0, 0}, {40, 0}, {0, 30}, {40, 30}, {0, 50}, {40, 50}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("left of " + i, expected[i][0], flow.getChildAt(i).getLeft());
            assertEquals("top of " + i, expected[i][1], flow.getChildAt(i).getTop());
        }
    }
}
