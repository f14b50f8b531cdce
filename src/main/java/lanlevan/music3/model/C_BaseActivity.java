/*
 * Registers each screen that extends it with C_ActivityCollector on creation and drops it on
 * destruction, so finishAll reaches screens still open.
 */
package lanlevan.music3.model;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class C_BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        C_ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        C_ActivityCollector.removeActivity(this);
    }
}
