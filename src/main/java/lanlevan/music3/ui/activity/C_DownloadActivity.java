/*
 * Inflates activity_download after the base activity's setup and adds no behaviour of its own.
 */
package lanlevan.music3.ui.activity;

import android.os.Bundle;

import com.lanlevan.prodownloader.sd.R;

import lanlevan.music3.model.C_BaseActivity;

/**
 * The downloaded songs, listed by C_DownloadMusicFragment.
 */
public class C_DownloadActivity extends C_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
    }
}
