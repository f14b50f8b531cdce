/*
 * Application subclass that sets up the download, toast and analytics helpers once at process
 * start. It also holds process-wide statics: itself as a Context, an optional MyMusic settings
 * object and the player service binder, which other code sets and reads through the static
 * accessors.
 */
package lanlevan.music3;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import lanlevan.music3.model.MyMusic;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.utils.ToastUtil;

public class App extends Application {

    private static App mContext;
    private static MyMusic myMusic;
    static C_MusicService.SimplePlayBinder simplePlayBinder;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before the other setup calls, so getContext returns this instance from then on.
        mContext = this;
        FileDownloader.setup(this);

        ToastUtil.init(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "GooglePlay", 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static C_MusicService.SimplePlayBinder getBinder() {
        return simplePlayBinder;
    }

    public static void setSimplePlayBinder(C_MusicService.SimplePlayBinder simplePlayBinder) {
        App.simplePlayBinder = simplePlayBinder;
    }

    public static Context getContext() {
        return mContext;
    }

    public static MyMusic getMyMusic() {
        // When nothing has been set, each call returns a new default MyMusic without storing it,
        // so changes made to that returned object are not kept.
        return myMusic == null ? new MyMusic() : myMusic;
    }

    public static void setMyMusic(MyMusic myMusic) {
        App.myMusic = myMusic;
    }
}
