/*
 * Loads the album art that the media provider keeps for an album id and decodes it into a Bitmap.
 */
package lanlevan.music3.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ImageUtils {

    /**
     * The album art that MediaStore keeps for albumId, or null when there is none.
     */
    public static Bitmap loadCoverFromMediaStore(Context context, long albumId) {
        // The album id is appended as the last path segment of the albumart content URI, for
        // example id 12 ends the URI in "/12".
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of 4, halving the memory of a cover, and has
            // no transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
