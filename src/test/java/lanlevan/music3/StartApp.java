package lanlevan.music3;

import lanlevan.music3.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in its host from the launcher activity and prints the main screen:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch().get();
        System.out.println("=== " + main.getClass().getSimpleName() + " shows:\n"
                + Host.screenText(main.getWindow().getDecorView()));
    }
}
