package lanlevan.music3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lanlevan.music3.model.SongCollector;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Robolectric leaves out: the stand-in server, the services that the app
 * starts, the media info of the stand-in's URLs, and time passing on the main looper.
 */
public class Host {

    private static Process standIn;

    /**
     * Starts stubs/server/StandInServer.java as its own process unless one already listens.
     */
    public static synchronized void startStandIn() throws Exception {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + "/bin/java";
        standIn = new ProcessBuilder(java, "stubs/server/StandInServer.java", "stubs/server")
                .redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        long end = System.currentTimeMillis() + 30_000;
        while (!listening()) {
            if (System.currentTimeMillis() > end || !standIn.isAlive()) {
                throw new IllegalStateException("the stand-in server did not start, see target/standin.log");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Stops the stand-in that startStandIn started, as if the network were gone.
     */
    public static synchronized void stopStandIn() throws Exception {
        if (standIn == null) {
            throw new IllegalStateException("the stand-in server was started by someone else");
        }
        standIn.destroy();
        standIn.waitFor();
        standIn = null;
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears what a new process of the app would not have: Robolectric keeps the app's statics
     * from one test to the next.
     */
    public static void freshProcess() {
        App.setMyMusic(null);
        App.setSimplePlayBinder(null);
        SongCollector.clear();
    }

    /**
     * Creates the player service and the download service, which Robolectric never creates,
     * and lets MediaPlayer know every URL as a long track.
     */
    public static C_MusicService startServices() {
        Application app = RuntimeEnvironment.getApplication();
        C_MusicService service = Robolectric.buildService(C_MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, C_MusicService.class),
                service.onBind(new Intent(app, C_MusicService.class)));
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200_000, 0));
        return service;
    }

    /**
     * Runs the main looper, with time passing, until done holds or 20 s are gone.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app as the launcher does, with its services, and returns the main screen once
     * the welcome screen has opened it.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        startStandIn();
        startServices();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        idleUntil(() -> App.getBinder() != null);
        return main;
    }

    /**
     * Lays a list out at a phone's size, so that its rows exist as views.
     */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * The texts that the screen shows, one per line.
     */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0) {
                    out.append(shown).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.append(screenText(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
