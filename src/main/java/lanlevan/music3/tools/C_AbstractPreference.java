/*
 * Base for preference stores: each subclass gets its own private file named "lib_common_" plus its
 * simple class name, and one Editor reused for every write.
 */
package lanlevan.music3.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public abstract class C_AbstractPreference {

    protected SharedPreferences mSettings;
    protected SharedPreferences.Editor mEditor;

    @SuppressLint("CommitPrefEdits")
    protected C_AbstractPreference(Context context) {
        mSettings = context.getApplicationContext().getSharedPreferences("lib_common_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    protected void save() {

        // apply writes to disk asynchronously; older platforms without it use the blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mEditor.apply();
        } else {
            mEditor.commit();
        }
    }

}
