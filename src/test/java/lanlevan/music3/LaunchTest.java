/*
 * Tests the launch path through C_WelcomeActivity: it fetches a config from the server Host runs,
 * stores it in App as a MyMusic, and opens MainActivity whether the fetch succeeds, fails or
 * answers late. Each test clears App's statics first. The two failure tests stop Host's server to
 * free port 443 and start it again in finally, so later tests find it listening.
 */
package lanlevan.music3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltarex.lib.common.utils.HttpUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import lanlevan.music3.model.MyMusic;
import lanlevan.music3.ui.activity.C_WelcomeActivity;
import lanlevan.music3.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void noConfigYet() {
        // Without this, a MyMusic stored by an earlier test could satisfy the assertions.
        Host.freshProcess();
    }

    @Test
    public void launchStoresTheServersConfigAndOpensMain() throws Exception {
        assertTrue(Host.launch().get() instanceof MainActivity);
        // The values asserted below are those of the server's config answer, stored during launch.
        MyMusic config = App.getMyMusic();
        assertFalse(config.isShowYT);
        assertFalse(config.isShowAd);
        assertEquals(7, config.random);
        assertEquals(21, config.version);
        assertEquals(1, config.vk);
        assertEquals(5, config.popupProbability);
        assertEquals("STANDIN_KW_TOKEN", config.kwCookie);
    }

    @Test
    public void unreachableConfigKeepsTheDefaultsAndStillOpensMain() throws Exception {
        Host.startStandIn();
        Host.stopStandIn();
        try {
            // Built directly rather than through Host.launch, which would start the server again.
            C_WelcomeActivity welcome = Robolectric.buildActivity(C_WelcomeActivity.class).setup().get();
            Host.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The welcome screen finishes itself once it has opened MainActivity.
            assertTrue(welcome.isFinishing());
            // A new MyMusic holds the defaults, so App's config must still equal them.
            assertEquals(new MyMusic().random, App.getMyMusic().random);
            assertEquals(new MyMusic().kwCookie, App.getMyMusic().kwCookie);
        } finally {
            // Starts the server again for later tests, even when an assertion failed.
            Host.startStandIn();
        }
    }

    @Test
    public void aConfigAnswerAfterTheTimerDoesNotOpenMainAgain() throws Exception {
        Host.startStandIn();
        Host.stopStandIn();
        // A config server that takes the connection and answers nothing until the timer has
        // opened the main screen, then drops it.
        List<Socket> held = new ArrayList<>();
        // Listens on the same loopback address and port Host's server uses, so the app's config
        // request connects to this socket instead.
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            // Accepts on a background thread and keeps every socket open, since closing one would
            // end the request at once; accept throws once silent is closed, which ends the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = silent.accept();
                        // The list is filled here and closed from the test thread, so both lock
                        // it.
                        synchronized (held) {
                            held.add(socket);
                        }
                    }
                } catch (Exception closed) {
                }
            }).start();
            C_WelcomeActivity welcome = Robolectric.buildActivity(C_WelcomeActivity.class).setup().get();
            Host.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            // Closing the listener and every held socket makes the pending config request fail
            // only now, after MainActivity has been opened.
            silent.close();
            synchronized (held) {
                for (Socket socket : held) {
                    socket.close();
                }
            }
            // Waits until OkHttp has no call running, so the late failure has been handled before
            // checking that it opened nothing more.
            Host.idleUntil(() -> HttpUtils.getOkhttpClient().dispatcher().runningCallsCount() == 0);
            // The MainActivity intent was already taken above, so any further started activity
            // would show here.
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            Host.startStandIn();
        }
    }
}
