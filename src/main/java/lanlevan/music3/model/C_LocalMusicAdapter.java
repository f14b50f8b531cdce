/*
 * List adapter for songs that fills each row with a title, an artist and a cover image. It
 * attaches play and more-options click handlers only for songs of type LOCAL and forwards them to
 * the OnClickItem set through setOnclick. The cover comes from the song's image URL through Glide
 * when it has one, otherwise from the media store's album art for its album id, with a default
 * icon as the last fallback.
 */
package lanlevan.music3.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.prodownloader.sd.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class C_LocalMusicAdapter extends C_BaseAdapter<Song> {

    private OnClickItem onClickItem;
    ImageView imageView;

    public C_LocalMusicAdapter(Context context, List<Song> list, int item_layout) {
        super(context, list, item_layout);
        mContext = context;
    }

    public void setOnclick(OnClickItem onclick) {
        this.onClickItem = onclick;
    }

    @Override
    public void convert(int position, C_BaseHolder holder, final Song item) {

        holder.setText(R.id.title, item.getTitle());
        holder.setText(com.taltarex.lib.common.R.id.artist, item.getArtist());
        imageView = holder.getView(com.lanlevan.prodownloader.sd.R.id.song_image);

        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(mContext).load(item.getImageUrl()).apply((new RequestOptions()).placeholder(
                    com.lanlevan.prodownloader.sd.R.drawable.default_album_icon)).into(imageView);
        } else {
            // The media-store lookup runs twice here, once for the null check and again for the
            // bitmap that is shown, so the album art is opened and decoded twice per row.
            if (loadCoverFromMediaStore(item.getAlbumId()) != null) imageView.setImageBitmap(loadCoverFromMediaStore(item.getAlbumId()));
            else imageView.setImageResource(com.lanlevan.prodownloader.sd.R.drawable.default_album_icon);
        }

        switch (item.getType()) {
            case LOCAL:
                // These handlers call onClickItem, so setOnclick has to be called before a LOCAL
                // row is clicked.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem.onClick(item);
                    }
                });
                holder.setViewOnClickListener(com.lanlevan.prodownloader.sd.R.id.more_options, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem.onDelete(item, v);
                    }
                });
                break;
            default:
                // A recycled row must not keep the handlers of the local song it showed before.
                holder.itemView.setOnClickListener(null);
                holder.setViewOnClickListener(com.lanlevan.prodownloader.sd.R.id.more_options, null);
                break;
        }
    }

    /**
     * Returns null when the content resolver finds no art for the album (FileNotFoundException). A
     * failure on close is ignored because the bitmap is already decoded.
     */
    private Bitmap loadCoverFromMediaStore(long albumId) {
        ContentResolver res = mContext.getContentResolver();
        Uri uri = getMediaStoreAlbumCoverUri(albumId);
        InputStream in = null;
        try {
            in = res.openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves cover memory
        // at the cost of the alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    public Uri getMediaStoreAlbumCoverUri(long albumId) {
        final Uri ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(ART_CONTENT_URI, albumId);
    }
}
