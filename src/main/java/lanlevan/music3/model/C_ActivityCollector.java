package lanlevan.music3.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open C_BaseActivity screens, so that all of them can be closed at once.
 */
public class C_ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
