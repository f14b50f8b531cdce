/*
 * Shows a splash screen while a JSON config is fetched, then opens MainActivity. A timer ticking
 * once a second and the config request both call goMain, whose flag lets only the first call
 * through. The main screen therefore opens when the config arrives or fails, or after about five
 * seconds, whichever comes first. On a successful parse the values are copied into a MyMusic
 * object and stored with App.setMyMusic before moving on.
 */
package lanlevan.music3.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanlevan.prodownloader.sd.R;

import lanlevan.music3.App;
import lanlevan.music3.model.C_BaseActivity;
import lanlevan.music3.model.MyMusic;
import lanlevan.music3.utils.C_BarUtils;
import com.taltarex.lib.common.utils.HttpUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class C_WelcomeActivity extends C_BaseActivity {
    /**
     * Counts timer ticks and is touched only by the timer task.
     */
    int count=0;
    Timer timer;
    /**
     * Read and written only inside the synchronized goMain.
     */
    private boolean wentMain = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c_activiti_welcome);
        C_BarUtils.setStatusBarLightMode(this,true);
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                count++;
                // The first tick runs after 50 ms and the rest every 1000 ms, so count reaches 6
                // at about 50 + 5 × 1000 = 5050 ms.
                if(count == 6) {
                    goMain();
                }
            }
        };
        timer.schedule(timerTask, 50, 1000);

        getConfig();
    }


    /**
     * The timer and the config request both call this, from their own threads; only the first
     * call opens the main screen.
     */
    private synchronized void goMain() {
        if (wentMain) {
            return;
        }
        wentMain = true;
        startActivity(new Intent(C_WelcomeActivity.this, MainActivity.class));
        finish();
        // Stops further ticks once the main screen has been opened, whichever caller got here
        // first.
        timer.cancel();
    }

    private  void getConfig(){
        String url = "https://config.example/backend/main/music3.json";
        HttpUtils.getHttpResponse(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                goMain();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String json = response.body().string();

                // Any missing or mistyped key makes these getters throw JSONException;
                // App.setMyMusic is then skipped and the catch still calls goMain. The "cookie"
                // and "url" reads store nothing, but those keys must still be present.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    MyMusic myMusic =  new MyMusic();
                    myMusic.isShowAd = dataObj.getBoolean("showad");
                    dataObj.getString("cookie");
                    myMusic.isShowYT = dataObj.getBoolean("ytshow");
                    myMusic.random = dataObj.getInt("Random");
                    myMusic.forceUpdate = dataObj.getBoolean("forceUpdate");
                    myMusic.update = dataObj.getBoolean("update");
                    myMusic.updateInfo = dataObj.getString("updateInfo");
                    myMusic.version = dataObj.getInt("versionCode");
                    dataObj.getString("url");
                    myMusic.isOnAppStore = dataObj.getBoolean("isOnStore");
                    myMusic.vk = dataObj.getInt("vk");
                    myMusic.kwCookie = dataObj.getString("kwcookie");
                    myMusic.popupProbability = dataObj.getInt("adRandom");

                    // Stored before goMain, so it is in place before MainActivity is started.
                    App.setMyMusic(myMusic);
                    Log.e("查到了","myMusic.cookie+"+myMusic.random);
                    goMain();



                } catch (JSONException e) {
                    e.printStackTrace();
                    goMain();
                }
            }
        });
    }
    
}
