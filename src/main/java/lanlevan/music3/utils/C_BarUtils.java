/*
 * Switches the light status bar flag on an activity's decor view, so that status bar icons are
 * drawn dark or light.
 */
package lanlevan.music3.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class C_BarUtils {

    /**
     * Dark status bar icons on a light bar when light is true.
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        // The flag exists from API 23 (M); on older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Reads the current flags and changes only this bit, so other system UI flags already
            // set are kept.
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
