/*
 * Shows online search results as rows of title, artist and cover art, and on a tap resolves a
 * playable stream URL for the row's track, then plays or downloads it. The way the URL is found
 * depends on the item's platform: several platforms query a JSON endpoint through OkHttp, two use
 * stream tasks that report to a GetDesiredStreamListener, and the rest reuse the URL already on
 * the model. A resolved URL ends in play(), which checks it and then either hands the model to a
 * FileDownloader or replaces the SongCollector queue with one Song and broadcasts a control
 * intent. The loading overlay is shown before resolution and dismissed on success or through
 * getError().
 */
package lanlevan.music3.my_online.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.taltarex.lib.common.R;
import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.HttpUtils;
import com.taltarex.lib.common.utils.XToast;
import com.taltarex.lib.common.view.loading.ViewLoading;
import com.taltarex.lib.common.youtube.GetDesiredStreamListener;
import com.taltarex.lib.common.youtube.GetSoundCloudStreamTask;
import com.taltarex.lib.common.youtube.GetVideoStreamTask;
import com.taltarex.lib.common.youtube.StreamMetaData;

import lanlevan.music3.App;
import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.my_online.FileDownloader;
import lanlevan.music3.utils.AdUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class C_OnlineAdapter extends BaseQuickAdapter<MusicModel, BaseViewHolder> implements LoadMoreModule {

    ProgressDialog progressDialog;
    private Activity context;

    /**
     * Every item uses the lib_pub_item_list layout. The Activity is kept because network callbacks
     * post their UI work through runOnUiThread, and the control broadcast is sent through it.
     */
    public C_OnlineAdapter(Activity context) {
        super(R.layout.lib_pub_item_list);
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
    }


    @Override
    protected void convert(BaseViewHolder holder, MusicModel item) {
        View itemView = holder.itemView;
        mTrackTitle = itemView.findViewById(R.id.title);
        mTrackArtist = itemView.findViewById(R.id.artist);
        mTrackArt = itemView.findViewById(R.id.image);
        mTrackTitle.setText(item.songName);
        mTrackArtist.setText(item.artistName);
        setTrackArt(item);
        click(itemView, false, item);
        click(itemView.findViewById(R.id.download), true, item);
    }


    private void showDialog(){
        ViewLoading.show(context,context.getString(R.string.lib_pub_loading),true);
    }

    private void dismissDialog(){
        ViewLoading.dismiss(context);
    }
    /**
     * On each tap, AdUtils.showAd runs and the loading overlay is shown before the code branches
     * on item.platform. Each branch writes the resolved address into the same MusicModel with
     * setSongUrl, so the item in the list is changed in place.
     */
    private void click(View itemView,boolean isDownload,MusicModel item){
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdUtils.showAd();

                showDialog();
                switch (item.platform) {
                    case KW:
                        // The item id is put into the query, and the JSON reply's "url" field
                        // becomes the song URL.
                        HttpUtils.getHttpResponse("http://www.kuwo.cn/url?format=mp3&rid="+item.getId()+"&response=url&type=convert_url3&br=320kmp3&from=web&t=1575964755748&reqId=f5f45551-1b22-11ea-9621-9fa471ffaaa8"
                                , new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // getError also dismisses the overlay, which this path
                                        // otherwise dismisses only when a response arrives.
                                        getError();
                                    }

                                    @Override
                                    public void onResponse(Call call, final Response response) throws IOException {
                                        // OkHttp delivers this callback off the main thread, where
                                        // the body is read. play() runs inside a Runnable posted to
                                        // the UI thread, because play() shows toasts and touches
                                        // views.
                                        dismissDialog();
                                        final String string = response.body()
                                                .string();
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // A reply that is not JSON, or that has no "url"
                                                    // key, throws here. The catch turns that into a
                                                    // no-result toast instead of a crash, and the
                                                    // overlay has already been dismissed.
                                                    String url = new JSONObject(string).getString("url");
                                                    item.setSongUrl(url);
                                                    play(item, isDownload);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    noData();
                                                }
                                            }
                                        });
                                    }
                                });
                        break;
                    case SC: {
                        GetDesiredStreamListener listener = new GetDesiredStreamListener() {
                            @Override
                            public void onGetDesiredStream(StreamMetaData result) {
                                dismissDialog();
                                item.setSongUrl(result.getUri().toString());
                                play(item, isDownload);
                            }

                            @Override
                            public void onGetDesiredStreamError(String error) {
                                getError();

                            }
                        };
                        // The task looks up item.id. On success the listener stores the result's
                        // URI as the song URL and plays it. On error, getError dismisses the
                        // overlay and shows the retry toast.
                        new GetSoundCloudStreamTask(item.id
                                , listener
                                , false)
                                .executeInParallel();
                    }
                    break;
                    // VK, JMD and MG items are played with whatever songUrl they already carry. If
                    // it is empty, play() stops with a no-data error.
                    case VK:
                    case JMD:
                    case MG:
                        dismissDialog();
                        play(item, isDownload);
                        break;

                    case YT:
                         {
                            GetDesiredStreamListener listener = new GetDesiredStreamListener() {
                                @Override
                                public void onGetDesiredStream(StreamMetaData result) {
                                    dismissDialog();
                                    item.setSongUrl(result.getUri().toString());
                                    play(item, isDownload);
                                }

                                @Override
                                public void onGetDesiredStreamError(String error) {
                                    getError();

                                }
                            };
                            // Works like the SC branch, only with the video stream task: the
                            // listener stores the URI and plays, or reports the error through
                            // getError.
                            new GetVideoStreamTask(
                                    item.id
                                    , listener
                                    , false)
                                    .executeInParallel();
                        }
                        break;
                    case QQ: {
                        // The reply is expected to hold a "data" object whose keys are song ids.
                        // So the URL is read under the item's own id: for an id of "abc", the code
                        // reads data.abc.
                        String url = "https://api.qq.jsososo.com/song/urls?id=" + item.getId();

                        // The request carries a fixed mobile-browser user-agent header, so it is
                        // built by hand rather than through HttpUtils.getHttpResponse.
                        final Request request = new Request.Builder()
                                .url(url)
                                .addHeader("user-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1")
                                .build();

                        HttpUtils
                                .getOkhttpClient()
                                .newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                dismissDialog();
                                // The body is read on the OkHttp callback thread, and only the
                                // parsing and play() are moved to the UI thread.
                                final String string = response.body()
                                        .string();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String url = new JSONObject(string).getJSONObject("data").getString(item.getId());
                                            item.setSongUrl(url);
                                            play(item, isDownload);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            noData();
                                        }


                                    }
                                });
                            }
                        });
                    }
                   break;
                    case YN:
                        showDialog();
                        // The item id goes into the query, and the song URL is read from
                        // music_info.file_url in the reply. A reply without those keys ends in the
                        // no-result toast.
                        HttpUtils.getHttpResponse("http://old.chiasenhac.vn/api/listen.php?code=CSN_API_CODE&return=json&m="+item.getId(),new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                dismissDialog();
                                final String json=response.body().string();
                                try {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String url = new JSONObject(json).getJSONObject("music_info").getString("file_url");
                                                item.setSongUrl(url);
                                                play(item, isDownload);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                noData();
                                            }
                                        }
                                    });
                                }catch (Exception e){}

                            }
                        });

                        break;
                        case WY:
                    {
                        showDialog();

                        // The reply has the same shape as in the QQ branch, a "data" object keyed
                        // by song id, and it is fetched with the same hand-built request and
                        // shared OkHttp client.
                        String url = "http://music.jsososo.com/apiMix/url/batch?id="+item.getId()+"&_p=163&_t=1594029358800";

                        final Request request = new Request.Builder()
                                .url(url)
                                .addHeader("user-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1")
                                .build();

                        HttpUtils
                                .getOkhttpClient()
                                .newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                getError();
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                dismissDialog();
                                final String string = response.body()
                                        .string();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String url = new JSONObject(string).getJSONObject("data").getString(item.getId());
                                            item.setSongUrl(url);
                                            play(item, isDownload);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            noData();
                                        }


                                    }
                                });
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Used by every network failure and stream-task error callback. It moves to the UI thread
     * before dismissing the overlay and showing the retry toast, because those callbacks may run
     * on background threads.
     */
    private void getError(){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                XToast.info(context, com.lanlevan.prodownloader.sd.R.string.lib_pub_retry).show();

            }
        });
    }
    /**
     * Used when a reply arrived but lacked the expected fields. It does not dismiss the overlay,
     * because the response handlers that call it have already done so.
     */
    private void noData(){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XToast.info(context, com.lanlevan.prodownloader.sd.R.string.no_result).show();
            }
        });
    }

    /**
     * Supplies the FileDownloader callbacks that download() needs. Each one is empty, so the
     * adapter does not react to download start, progress, completion or errors.
     */
    class DownloaderImp extends FileDownloader {
        @Override
        public void onDownloadComplete(String path) {

        }

        @Override
        public void onFileDownloadStarted() {

        }

        @Override
        public void onDownloading(int total, int downloaded) {

        }

        @Override
        public void onDownloadError() {

        }
    }

    /**
     * Rejects a model whose songUrl is null or empty, or whose songName is null, with a no-data
     * toast, so a failed or missing resolution never reaches the player or the downloader.
     */
    private void play(MusicModel model, boolean isDownload) {
        if (TextUtils.isEmpty(model.songUrl) || model.songName == null) {
            XToast.error(getContext(), com.lanlevan.prodownloader.sd.R.string.lib_pub_no_data).show();
            return;
        }

        if (isDownload) {
            download(model);
            return;
        } else {
            XToast.info(getContext(), "Play" + model.getSongName()).show();
        }

        // The Song is registered with SongCollector.setSong before its fields are filled. After
        // clear() and addSong(), the collector's list holds just this one song.
        Song song = new Song();
        SongCollector.setSong(song);
        // The album bitmap is copied only when the model carries one. Otherwise the Song keeps its
        // own default icon.
        if (model.getBitmap() != null) {
            song.setAlbum_icon(model.getBitmap());
        }
        song.setPlatform(model.platform);
        song.setAlbum(model.getAlbumName());
        song.setArtist(model.getArtistName());
        song.setTitle(model.getSongName());
        song.setId(model.getId());
        song.setDataPath(model.songUrl);
        song.setImageUrl(model.imageUrl);
        SongCollector.clear();
        SongCollector.addSong(song);
        // The number passed is 0, and the single song added just above sits at index 0 of the
        // list.
        sendBroadcastOnCommand(0);

    }

    /**
     * Receivers must register for the exact action string "C_MusicService.ACTION_CONTROL". The
     * "command" extra is fixed to 0, and only "number" comes from the argument.
     */
    private void sendBroadcastOnCommand(int number) {
        Intent intent = new Intent("C_MusicService.ACTION_CONTROL");
        intent.putExtra("command", 0);
        intent.putExtra("number", number);
        context.sendBroadcast(intent);
    }

    /**
     * These hold the views of the row most recently bound by convert(). setTrackArt draws into
     * mTrackArt, so convert() must assign these fields before calling it.
     */
    private ImageView mTrackArt;
    private TextView mTrackTitle, mTrackArtist;

    /**
     * For the listed platforms, Glide loads imageUrl with disk and memory caching turned off and
     * shows default_album_icon until the load finishes. For VK, the default icon is set directly
     * when App.getMyMusic().vk equals 1; otherwise the image is loaded the same way. Any other
     * platform leaves the image view as it is.
     */
    private void setTrackArt(MusicModel model) {
        switch (model.getPlatform()) {
            case KW:
            case YT:
            case SC:
            case JMD:
            case QQ:
            case YN:
            case WY:
            case MG: {
                Glide.with(getContext())
                        .load(model.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(
                                new RequestOptions()
                                        .placeholder(com.lanlevan.prodownloader.sd.R.drawable.default_album_icon))
                        .into(mTrackArt);
            }
            break;
            case VK:
                if (App.getMyMusic().vk == 1) {
                    mTrackArt.setImageResource(com.lanlevan.prodownloader.sd.R.drawable.default_album_icon);
                } else {
                    Glide.with(getContext())
                            .load(model.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .apply(
                                    new RequestOptions()
                                            .placeholder(com.lanlevan.prodownloader.sd.R.drawable.default_album_icon))
                            .into(mTrackArt);
                }
                break;
            default:
                break;


       }

    }

    /**
     * Both branches set up a DownloaderImp the same way and start it with download(). They differ
     * only in the setMsg arguments: YT passes albumId, albumName and songName, while every other
     * platform passes albumName, artistName and songName.
     */
    private void download(MusicModel model) {
        if (model.getPlatform() == MusicModel.Platform.YT){
            FileDownloader fileDownloader = new DownloaderImp();
            fileDownloader.setMsg(model.albumId, model.albumName, model.songName);
            fileDownloader.setPlatform(model.platform);
            fileDownloader.setDownloadUrl(model.getSongUrl());
            fileDownloader.setContext(context);
            fileDownloader.setTitle(model.songName);
            fileDownloader.setImageUrl(model.imageUrl);
            fileDownloader.download();
        } else {
            FileDownloader fileDownloader = new DownloaderImp();
            fileDownloader.setPlatform(model.platform);
            fileDownloader.setMsg(model.albumName, model.artistName, model.songName);
            fileDownloader.setDownloadUrl(model.getSongUrl());
            fileDownloader.setContext(context);
            fileDownloader.setTitle(model.songName);
            fileDownloader.setImageUrl(model.imageUrl);
            fileDownloader.download();
        }

    }

}
