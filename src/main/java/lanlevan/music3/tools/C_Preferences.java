/*
 * Process-wide singleton over this class's preference file, holding a first-run flag and a
 * search-history string; each put writes one key through the shared editor and saves at once.
 */
package lanlevan.music3.tools;

import android.content.Context;

public class C_Preferences extends C_AbstractPreference {
    private static volatile C_Preferences INSTANCE;

    private C_Preferences(Context context) {
        super(context);
        initOps();
    }

    public static C_Preferences getIns(Context mContext) {
        // Double-checked locking on a volatile field builds one instance; only the first caller's
        // context is used, and the base class keeps just its application context.
        if (INSTANCE == null) {
            synchronized (C_Preferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new C_Preferences(mContext);
                }
            }
        }
        return INSTANCE;
    }

    private void initOps() {

    }

    //first run the app
    public void putIsFirst(boolean is_first) {
        mEditor.putBoolean("key_is_first", is_first);
        save();
    }
    public boolean getIsFirst() {
        // True until putIsFirst(false) has been saved.
        return mSettings.getBoolean("key_is_first", true);
    }

    //search history
    public void putSearchHistory(String res) {
        mEditor.putString("key_search_history", res);
        save();
    }
    public String getSearchHistory() {
        // Returns an empty string when no history was ever stored.
        return mSettings.getString("key_search_history", "");
    }
}
