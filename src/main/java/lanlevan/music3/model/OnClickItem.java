/*
 * Callbacks a song list raises when a row is tapped or its more-options button is pressed.
 */
package lanlevan.music3.model;

import android.view.View;

public interface OnClickItem {
    void onClick(Song song);
    void onDelete(Song song, View view);
}
