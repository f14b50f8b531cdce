/*
 * Downloads a song into the Music folder on external storage and turns it into a tagged MP3. A
 * caller configures an instance through the chained setters and then calls download(). download()
 * fetches the cover image on a separate thread while the download library fetches the audio.
 * Listener events update one notification, keyed by the id field, and are forwarded to the four
 * abstract callbacks. On completion the route depends on platform: YT audio is converted to MP3
 * with FFmpeg and then tagged, JMD files are only media-scanned, and every other platform is
 * tagged in place and scanned.
 */
package lanlevan.music3.my_online;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.lanlevan.prodownloader.sd.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.XToast;

import lanlevan.music3.App;
import lanlevan.music3.tag_id3.ID3TagUtils;
import lanlevan.music3.tag_id3.ID3Tags;
import lanlevan.music3.ui.activity.MainActivity;
import lanlevan.music3.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.regex.Pattern;

public abstract class FileDownloader implements Serializable {

    /**
     * Matches each run of characters that are not letters, combining marks, digits or underscore;
     * setTitle uses it to make the title usable as a file name.
     */
    private Pattern invalidCharacters = Pattern.compile("[^\\p{L}\\p{M}\\p{N}_]+");
    private String title;
    private String downloadUrl, imageUrl = null;
    private Context context;

    private String album, artist, songName;

    /**
     * Set by the background thread in download(). It stays null if no image URL was set, if the
     * fetch failed, or if the audio completes first; in those cases tags are written without a
     * cover.
     */
    private Bitmap bitmap;
    /**
     * Notification id shared by every notify and cancel call. It starts at 1 and is replaced by
     * the value task.start() returns, so all notifications of one download replace each other
     * instead of stacking.
     */
    int id = 1;

    /**
     * Defaults to KW, which takes the tag-in-place branch of completed().
     */
    private MusicModel.Platform platform = MusicModel.Platform.KW;

    private String parentDir() {
        return Environment.getExternalStorageDirectory() + "/Music";
    }

    /**
     * Full path the library writes to. The YT branch leaves off the extension because that file is
     * converted and written again under this path plus .mp3.
     */
    String downloadFileName;

    /**
     * setContext, setTitle and setDownloadUrl must be called first, since the toasts, the file
     * path and the task all read those fields.
     */
    public void download() {

        checkParentExists();

        // With the title Song, YT downloads to .../Music/Song and the converted result is
        // .../Music/Song.mp3, the same name the existence check below looks for. Other platforms
        // download straight to .../Music/Song.mp3.
        if (platform == MusicModel.Platform.YT) {
            downloadFileName = parentDir() + "/" + title;
        } else {
            downloadFileName = parentDir() + "/" + title + ".mp3";
        }


        // An existing MP3 of this title stops the download before any thread, task or notification
        // is created.
        if (FileUtil.isExist(parentDir() + "/" + title + ".mp3")) {
            XToast.info(context, "You have already downloaded this song").show();
            return;
        }


        // The cover is fetched alongside the audio rather than before it, so the download start is
        // not delayed. An IOException only leaves the bitmap null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!TextUtils.isEmpty(imageUrl)) {
                        URL url = new URL(imageUrl);
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inPreferredConfig = Bitmap.Config.RGB_565;
                        try (InputStream in = url.openConnection().getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Creates the audio task on the library's shared instance, writing to downloadFileName.
        BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(downloadUrl);
        task.setPath(downloadFileName);
        task.setListener(new FileDownloadListener() {


            @Override
            protected void started(BaseDownloadTask task) {
                onFileDownloadStarted();
                XToast.info(context, R.string.start_download).show();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Forwards total and then downloaded bytes, matching the parameter order of
                // onDownloading. It reposts the notification under the same id so the bar updates
                // in place.
                onDownloading(totalBytes, soFarBytes);

                getNotificationManager().notify(id, getNotification(soFarBytes, totalBytes, false, title + " Downloading...").build());

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Removes the progress notification before reporting, so no ongoing notification
                // is left behind after a failure.
                getNotificationManager().cancel(id);
                onDownloadError();
                XToast.error(context, e.getMessage()).show();


            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }


            @Override
            protected void completed(BaseDownloadTask task) {
                ID3Tags tags;
                File downloadedFile = new File(downloadFileName);

                // Each branch replaces the ongoing progress notification with one posted as done
                // under the same id. Passing -1 as progress skips the percent and the bar.
                if (platform == MusicModel.Platform.YT) {
                    getNotificationManager().cancel(id);
                    getNotificationManager().notify(id, getNotification(-1, 1, true, "Saving..., please wait").build());
                    aacToMp3(downloadFileName, downloadFileName + ".mp3", bitmap);

                } else if (platform == MusicModel.Platform.JMD) {
                    updateMedia(App.getContext(), downloadFileName);
                    onDownloadComplete(downloadFileName);
                    XToast.success(context, "Download Complete ").show();
                    getNotificationManager().cancel(id);
                    getNotificationManager().notify(id, getNotification(-1, 1, true, title + " Download Complete").build());

                } else {


                    // Non-YT tags use songName from setMsg, not the sanitized title. The two
                    // branches differ only in whether a cover is attached.
                    if (bitmap == null) {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setTitle(songName);
                        builder.setArtist(artist);
                        builder.setAlbum(album);
                        tags = builder.build();
                    } else {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setCoverBitmap(bitmap);//设置封面
                        builder.setTitle(songName);//设置歌曲名称
                        builder.setArtist(artist);//设置艺术家
                        builder.setAlbum(album);//设置专辑名称
                        tags = builder.build();
                    }
                    ID3TagUtils.setID3Tags(downloadedFile, tags, false);


                    updateMedia(App.getContext(), downloadFileName);
                    onDownloadComplete(downloadFileName);
                    XToast.success(context, "Download Complete ").show();
                    getNotificationManager().cancel(id);
                    getNotificationManager().notify(id, getNotification(-1, 1, true, title + " Download Complete").build());
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });

        this.id = task.start();
    }

    private void aacToMp3(String inputFile, final String outputFile, Bitmap bitmap) {

        // -y overwrites an existing output and -vn drops any video stream. The audio is re-encoded
        // as 44.1 kHz stereo MP3 at 128 kbit/s.
        String[] command = {"-y", "-i", inputFile, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "128k", "-f", "mp3", outputFile};
        XToast.info(context, "Saving...,Please wait a moment").show();

        // The conversion runs asynchronously, so completed() returns before the MP3 exists.
        // Tagging, scanning and completion reporting for YT happen only in this callback.
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // 0: success, 255: cancelled
                if (returnCode == 0) {


                    // The unconverted download is deleted only after a successful conversion, so a
                    // failed or cancelled run leaves it on disk.
                    new File(inputFile).delete();

                    File file = new File(outputFile);

                    ID3Tags tags;

                    // YT tags use the sanitized title, because songName is not used on this route.
                    if (bitmap == null) {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setTitle(title);
                        builder.setArtist(artist);
                        builder.setAlbum(album);
                        tags = builder.build();
                    } else {
                        ID3Tags.Builder builder = new ID3Tags.Builder();
                        builder.setCoverBitmap(bitmap);//设置封面
                        builder.setTitle(title);//设置歌曲名称
                        builder.setArtist(artist);//设置艺术家
                        builder.setAlbum(album);//设置专辑名称
                        tags = builder.build();
                    }


                    ID3TagUtils.setID3Tags(file, tags, false);

                    // Scans with an explicit audio/mpeg type instead of going through updateMedia
                    // like the other branches.
                    MediaScannerConnection.scanFile(context, new String[]{outputFile}, new String[]{"audio/mpeg"}, null);

                    getNotificationManager().cancel(id);
                    getNotificationManager().notify(id, getNotification(-1, 1, true, title + " Download Complete").build());

                    onDownloadComplete(outputFile);
                    XToast.success(context, "Download Complete ").show();

                } else if (returnCode == 255) {
                    XToast.info(context, "取消了").show();
                } else {
                    // Replaces the Saving notification under the same id with a dismissable
                    // failure message.
                    getNotificationManager().notify(id, getNotification(-1, 1, true, "Fail,please download again").build());
                    onDownloadError();
                }
            }
        });
    }

    /**
     * Receives the final file path: the converted .mp3 for YT, and downloadFileName for every
     * other platform.
     */
    public abstract void onDownloadComplete(String path);

    public abstract void onDownloading(int total, int downloaded);

    /**
     * Called on a download error and on a failed conversion, but not when FFmpeg reports a cancel.
     */
    public abstract void onDownloadError();

    public abstract void onFileDownloadStarted();

    /**
     * Makes the new file visible to media apps. From KitKat on, it scans the single file and then
     * broadcasts a scan request for the URI it returns; older versions broadcast a mount event for
     * the whole parent folder. Any exception is swallowed.
     */
    private void updateMedia(final Context context,
                             final String filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                        mediaScanIntent.setData(uri);
                        context.sendBroadcast(mediaScanIntent);
                    }
                });
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(filePath).getParentFile())));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds but does not post the notification; tapping it opens MainActivity. A positive
     * progress adds a percent and a bar: progress 512 of max 2048 gives (512/2048)*100 = 25%.
     * Completion calls pass -1, so only the title shows, and done makes the notification
     * dismissable.
     */
    private NotificationCompat.Builder getNotification(final int progress, final int max, boolean done, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DOWNLOAD_NOTIFICATION_CHANNEL_ID_JB");
        builder.setOngoing(!done);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);

        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);

        if (progress > 0) {
            int percent = (int) (((float) progress / (float) max) * 100);
            builder.setContentText(percent + "%");
            builder.setProgress(max, progress, false);
        }
        return builder;
    }

    NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }


    /**
     * Stores tag values only. The title argument goes to songName, which is separate from the file
     * name set by setTitle.
     */
    public FileDownloader setMsg(String album, String artist, String title) {
        this.album = album;
        this.artist = artist;
        this.songName = title;
        return this;
    }

    public FileDownloader setPlatform(MusicModel.Platform platform) {
        this.platform = platform;
        return this;
    }

    public FileDownloader setImageUrl(String url) {
        this.imageUrl = url;
        return this;
    }

    /**
     * Creates the Music folder, including any missing parents, so the task has a directory to
     * write into.
     */
    public void checkParentExists() {
        File parentDir = new File(parentDir());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

    }

    /**
     * A null context falls back to the application context, so later toasts and notifications
     * always have one.
     */
    public FileDownloader setContext(Context context) {
        if (context == null) {
            this.context = App.getContext();
        } else {
            this.context = context;
        }
        return this;
    }

    public FileDownloader setTitle(String title) {
        // Each run of characters other than letters, digits and _ becomes one space, and the ends
        // are trimmed. For example, "AC/DC - Live!" becomes "AC DC Live". Letters of every script
        // are kept, and a null title throws here.
        this.title = invalidCharacters.matcher(title).replaceAll(" ").trim();
        return this;
    }

    public FileDownloader setDownloadUrl(String url) {
        this.downloadUrl = url;
        return this;
    }
}
