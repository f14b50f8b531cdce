/*
 * Home screen logic: it starts the music service and binds to it, publishing the binder through
 * App so other code can reach the player. The search button opens the search screen, passing the
 * trimmed keyword from the field. A back press may show a feedback dialog instead of leaving, and
 * the binding made in onCreate is released in onDestroy.
 */
package lanlevan.music3.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanlevan.prodownloader.sd.R;

import lanlevan.music3.App;
import lanlevan.music3.model.C_BaseActivity;
import lanlevan.music3.my_online.activitys.MYSearchActivity;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.store.FeedbackDialogFragment;

/**
 * The home screen: a search field, the bottom play bar, and the player service, started and
 * bound here so that every screen's broadcasts reach it.
 */
public class MainActivity extends C_BaseActivity {

    /**
     * The binder is kept in App rather than in this activity; clearing it on disconnect stops App
     * from handing out the binder of a service that has gone.
     */
    private final ServiceConnection playServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            App.setSimplePlayBinder((C_MusicService.SimplePlayBinder) binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            App.setSimplePlayBinder(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent service = new Intent(this, C_MusicService.class);
        // Starting before binding keeps the service running after onDestroy unbinds; a service
        // that was only bound would be destroyed when its last client unbinds.
        startService(service);
        bindService(service, playServiceConnection, BIND_AUTO_CREATE);

        EditText search = findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(v -> {
            Intent intent = new Intent(this, MYSearchActivity.class);
            // Trimming means a field holding only spaces counts as no keyword.
            String keyword = search.getText().toString().trim();
            // Without a keyword the search screen opens on its history.
            if (!TextUtils.isEmpty(keyword)) {
                intent.putExtra("search_key", keyword);
            }
            startActivity(intent);
        });
    }

    @Override
    public void onBackPressed() {
        // When the dialog is shown the activity stays open, and the next back press is checked
        // again.
        if (FeedbackDialogFragment.isShowFeedbackDialog(this)) {
            new FeedbackDialogFragment().show(getSupportFragmentManager(), "feedback");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bindService in onCreate; the service keeps running because it was also
        // started.
        unbindService(playServiceConnection);
    }
}
