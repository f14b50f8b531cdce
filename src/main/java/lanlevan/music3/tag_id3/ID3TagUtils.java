package lanlevan.music3.tag_id3;

import android.graphics.Bitmap;
import android.util.Log;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ID3TagUtils {

    private static final String TAG = "ID3TagUtils";

    /**
     * Writes tags as an ID3v2 tag into file, in place. With keepOld the tag already in the file
     * is kept and only the given values replace its own; else the file's old tags are dropped.
     * Returns false when the file can't be read as MP3 or can't be rewritten.
     */
    public static boolean setID3Tags(File file, ID3Tags tags, boolean keepOld) {
        File temp = new File(file.getPath() + ".tmp");
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = keepOld && mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
            if (!keepOld) {
                mp3.removeId3v1Tag();
                mp3.removeCustomTag();
            }
            if (tags.getTitle() != null) tag.setTitle(tags.getTitle());
            if (tags.getArtist() != null) tag.setArtist(tags.getArtist());
            if (tags.getAlbum() != null) tag.setAlbum(tags.getAlbum());
            Bitmap cover = tags.getCoverBitmap();
            if (cover != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
                tag.setAlbumImage(out.toByteArray(), "image/jpeg");
            }
            mp3.setId3v2Tag(tag);
            mp3.save(temp.getPath());
            return temp.renameTo(file);
        } catch (Exception e) {
            Log.e(TAG, "tags not written to " + file, e);
            temp.delete();
            return false;
        }
    }

    /**
     * The title, artist and album that the file's ID3 tag holds, or null when it has none.
     */
    public static ID3Tags getID3Tags(File file) {
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            if (tag == null) {
                return null;
            }
            return new ID3Tags.Builder().setTitle(tag.getTitle()).setArtist(tag.getArtist())
                    .setAlbum(tag.getAlbum()).build();
        } catch (Exception e) {
            return null;
        }
    }
}
