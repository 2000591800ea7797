/*
 * Runs a one-at-a-time download queue for catalog videos and tells registered listeners how each
 * download goes. Callers ask for a video with getVideoFile(video, catalogId), which adds its id to
 * a FIFO queue and keeps a bundle for it in a map keyed by id. Only the head of the queue is
 * handled: if the local file already matches the SHA-256 checksum it succeeds at once, otherwise
 * it is downloaded on a background thread. success and fail both persist the new state, notify
 * listeners, drop the bundle and move on to the next id. reCheck and clearData bring the queue and
 * the stored states back in line with the files on disk.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.util.DownloadFileUtils;
import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.URLUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Holds one shared instance. Its map and queue live between screens until onDestroy clears them.
 */
public class VideoHelper implements APIClientCallBack {

    /**
     * Maps video id to its pending bundle. The size of this map decides whether a new request is
     * reported as waiting.
     */
    private HashMap<Integer, VideoBundle> requestQueue = new HashMap<>();
    /**
     * Holds the order of downloads. Only the head is ever started, and ids are never duplicated
     * here.
     */
    private Queue<Integer> videoIdsQueue = new LinkedList<>();
    private ArrayList<VideoFileListener> listeners = new ArrayList<>();

    private Context context;
    private static VideoHelper videoHelper = null;

    private VideoHelper() {
    }

    /**
     * Creates the instance lazily and swaps in the given context on every call, so later DB and
     * file work uses the most recent caller's context.
     */
    public static VideoHelper getInstance(Context context) {
        if (videoHelper == null) {
            videoHelper = new VideoHelper();

        }
        videoHelper.context = context;
        return videoHelper;
    }

    /**
     * Clears both pending structures before dropping the instance, so the next getInstance starts
     * with an empty queue.
     */
    public static void onDestroy() {
        if (videoHelper != null) {
            videoHelper.freeMemory();
        }
        videoHelper = null;
    }

    /**
     * Ignores a listener that is already registered, so each one gets a single call per event.
     */
    public void registerCallback(VideoFileListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterCallback(VideoFileListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Maps the state to a listener method. DOWNLOAD means a failed or reset download and goes to
     * onFail with the message. PLAY goes to onSuccess with the ready file.
     */
    public void notifyCallback(DBVideoModel video, File file, VideoState state, String fail) {
        for (VideoFileListener listener : listeners) {
            switch (state) {
                case ADDED_IN_QUEUE:
                    listener.onAddedInQueue(video);
                    break;
                case DOWNLOADING:
                    listener.onDownloading(video);
                    break;
                case DOWNLOAD:
                    listener.onFail(video, fail);
                    break;
                case PLAY:
                    listener.onSuccess(video, file);
                    break;
            }
        }
    }

    public void setImage(VideoState state, ImageView image) {
        switch (state) {
            case PLAY:
                image.setImageResource(R.drawable.icon_play);
                break;
            case DOWNLOADING:
                image.setImageResource(R.drawable.icon_downloading);
                break;
            case DOWNLOAD:
                image.setImageResource(R.drawable.icon_download);
                break;
            case ADDED_IN_QUEUE:
                image.setImageResource(R.drawable.icon_waiting);
                break;
        }
    }

    /**
     * Brings the stored states in line with the disk. A video whose file is present with the right
     * size becomes PLAY. A missing file on a PLAY video falls back to DOWNLOAD without a new
     * download. A video left as DOWNLOADING or ADDED_IN_QUEUE but no longer pending is reset and
     * queued again.
     */
    public void reCheck(ArrayList<DBVideoModel> videos, int catalogId) {
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (getVideoIfExist(video, catalogId) == null) {
                    VideoBundle videoBundle = requestQueue.get(video.id);
                    if (videoBundle == null) {
                        if (video.state == VideoState.DOWNLOADING || video.state == VideoState.ADDED_IN_QUEUE) {
                            video.state = VideoState.DOWNLOAD;
                            DatabaseClient.setVideoState(context, video.id, video.state.id);
                            getVideoFile(video, catalogId);
                        } else if (video.state == VideoState.PLAY) {
                            video.state = VideoState.DOWNLOAD;
                            DatabaseClient.setVideoState(context, video.id, video.state.id);
                        }
                    } else {
                        // Already pending, so only the model is swapped in; the queued work then
                        // updates the object the caller holds.
                        videoBundle.video = video;
                    }
                } else {
                    video.state = VideoState.PLAY;
                    DatabaseClient.setVideoState(context, video.id, video.state.id);
                }
            }
        }
    }

    /**
     * Checks only the file size against video_byte, not the checksum. A file whose size does not
     * match is deleted on the way.
     */
    public File getVideoIfExist(DBVideoModel video, int catalogId) {
        if (video == null) {
            return null;
        }

        File file = getVideoFile(video, getVideoDir(context, catalogId, video));
        if (existFile(file, video.video_byte)) {
            return file;
        }
        return null;
    }

    public File getVideoDir(Context context, int catalogId, DBVideoModel model) {
        if (model == null) {
            return null;
        }
        // Entries with creator_user_id -101 are kept in the image directory rather than the video
        // directory.
        if (-101 == model.creator_user_id) {
            return FileUtils.getImageDir(context, catalogId);
        }
        return FileUtils.getVideoDir(context, catalogId);
    }

    public File getVideoFile(DBVideoModel model, final File videoDir) {
        if (model == null) {
            return null;
        }

        // For -101 entries the file name comes from the resolved URL. Other videos are stored
        // under their numeric id, for example id 42 becomes file "42".
        if (-101 == model.creator_user_id) {
            return new File(videoDir, DBCatalogFileModel.getFileName(URLUtils.getURL(context, model.uri, model.ext)));
        }
        return new File(videoDir, String.valueOf(model.id));
    }

    private boolean existFile(File file, long video_byte) {
        if (!file.exists()) {
            return false;
        }

        if (video_byte != file.length()) {
            FileUtils.deleteFile(context, file);
            return false;
        }

        return true;
    }

    /**
     * Static so it can be called without creating an instance; it does nothing when no instance
     * exists.
     */
    public static void clearData(Context context, int catalogId) {
        VideoHelper helper = videoHelper;
        if (helper != null) {
            HashMap<Integer, VideoBundle> requestQueue = helper.requestQueue;
            Set<Integer> videoIds = requestQueue.keySet();
            if (videoIds != null && !videoIds.isEmpty()) {
                // Ids are collected first and removed afterwards, because removing from the map
                // while walking its keySet would break the iteration.
                ArrayList<Integer> removeIds = new ArrayList<>();
                for (int id : videoIds) {
                    VideoBundle bundle = requestQueue.get(id);
                    // Matches on the model's catalog_id, not on the catalogId stored in the
                    // bundle.
                    if (bundle != null && bundle.video.catalog_id == catalogId) {
                        removeIds.add(id);
                    }
                }
                for (int k : removeIds) {
                    if (requestQueue.containsKey(k)) {
                        requestQueue.remove(k);
                    }
                    helper.videoIdsQueue.remove(Integer.valueOf(k));
                }
                removeIds.clear();
                // Tries to start whatever is now at the head of the queue, since the removed ids
                // may have included the head.
                helper.getVideoFile();
            }
        }
    }

    /**
     * Example: with nothing pending, a first request makes the map size 1, gets no waiting notice
     * and starts at once. A second request makes the size 2, is marked ADDED_IN_QUEUE, and the
     * call below does nothing because the head is still DOWNLOADING.
     */
    public void getVideoFile(DBVideoModel video, int catalogId) {
        if (!videoIdsQueue.contains(video.id)) {
            videoIdsQueue.add(video.id);
        }

        VideoBundle bundle = requestQueue.get(video.id);
        if (bundle == null) {
            bundle = new VideoBundle(catalogId, video);
        } else {
            bundle.video = video;
        }

        requestQueue.put(video.id, bundle);

        if (requestQueue.size() > 1) {
            setVideoState(bundle, VideoState.ADDED_IN_QUEUE);
            notifyCallback(video, null, VideoState.ADDED_IN_QUEUE, "");
        }

        getVideoFile();
    }

    /**
     * Updates the in-memory model and the database together, so a later reCheck sees the same
     * state.
     */
    private void setVideoState(VideoBundle bundle, VideoState state) {
        if (bundle != null && bundle.video != null) {
            bundle.video.state = state;
            DatabaseClient.setVideoState(context, bundle.video.id, state.id);
        }
    }

    /**
     * Nothing is started if the head has no bundle or is already DOWNLOADING, which stops the same
     * head from being downloaded twice.
     */
    private void getVideoFile() {
        if (!videoIdsQueue.isEmpty()) {
            int id = getPeek(videoIdsQueue);
            final VideoBundle videoBundle = requestQueue.get(id);
            if (videoBundle != null && videoBundle.video != null && videoBundle.video.state != VideoState.DOWNLOADING) {
                File videoDir = getVideoDir(context, videoBundle.catalogId, videoBundle.video);
                File file = getVideoFile(videoBundle.video, videoDir);

                // A local file that already matches the checksum skips the network. success then
                // polls it and calls back into this method, so several cached videos in a row are
                // handled one after another within the same call.
                if (FileAlgorithmUtils.equalsSHA256(videoBundle.video.checksum_sha256, file)) {
                    success(videoBundle, file);
                } else {
                    // Clears any stale partial file and creates an empty one before the download.
                    // If creation fails, the video is failed and the queue moves on.
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                    } catch (IOException e1) {
                        fail(videoBundle, e1.getMessage());
                        return;
                    }

                    setVideoState(videoBundle, VideoState.DOWNLOADING);
                    notifyCallback(videoBundle.video, null, VideoState.DOWNLOADING, "");

                    // Uses the video id both as the download's file name and as its identifier,
                    // and passes the expected checksum and byte size to the download.
                    DownloadFileUtils.DownloadInfo info = new DownloadFileUtils.DownloadInfo(
                            videoBundle.video.catalog_id,
                            videoDir.getName(),
                            URLUtils.getURL(context, videoBundle.video.uri, videoBundle.video.ext),
                            String.valueOf(videoBundle.video.id),
                            String.valueOf(videoBundle.video.id),
                            videoBundle.video.checksum_sha256,
                            videoBundle.video.video_byte);
                    DownloadFileUtils.downloadFileInParts(context, info, new DownloadFileUtils.Callback() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onComplete(File checkFile, File serverFile) {
                            // The file handed back by the download is reported to listeners, not
                            // the file built above.
                            success(videoBundle, serverFile);
                        }

                        @Override
                        public void onError(String error) {
                            fail(videoBundle, error);
                        }
                    }, APIThread.THREAD_TYPE.BACKGROUND_THREAD);
                }
            }
        }
    }

    /**
     * The queue moves on only if this video is still the head. A result for a video that was
     * removed or is no longer at the head just reports and drops its bundle.
     */
    private void success(VideoBundle videoBundle, File file) {
        //Play Video
        setVideoState(videoBundle, VideoState.PLAY);
        notifyCallback(videoBundle.video, file, VideoState.PLAY, "");

        if (requestQueue.containsKey(videoBundle.video.id)) {
            requestQueue.remove(videoBundle.video.id);
        }
        int id = getPeek(videoIdsQueue);
        if (id == videoBundle.video.id) {
            videoIdsQueue.poll();
            getVideoFile();
        }
    }

    private int getPeek(Queue<Integer> queue) {
        return getPeek(queue, 0);
    }

    /**
     * Returns defaultValue for a null or empty queue, so an empty queue reads as id 0.
     */
    private int getPeek(Queue<Integer> queue, int defaultValue) {
        if (queue != null) {
            Integer value = queue.peek();
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Mirrors success but leaves the video in DOWNLOAD, so the user can request it again, and
     * sends the error text to onFail.
     */
    private void fail(VideoBundle videoBundle, String error) {
        setVideoState(videoBundle, VideoState.DOWNLOAD);
        notifyCallback(videoBundle.video, null, VideoState.DOWNLOAD, error);

        if (requestQueue.containsKey(videoBundle.video.id)) {
            requestQueue.remove(videoBundle.video.id);
        }

        int id = getPeek(videoIdsQueue);
        if (id == videoBundle.video.id) {
            videoIdsQueue.poll();
            getVideoFile();
        }
    }

    public interface VideoFileListener {
        void onAddedInQueue(DBVideoModel video);

        void onDownloading(DBVideoModel video);

        void onFail(DBVideoModel video, String error);

        void onSuccess(DBVideoModel video, File file);
    }

    /**
     * The id values are what is stored in the database, so they must stay stable.
     */
    public enum VideoState {
        DOWNLOAD(0),
        PLAY(1),
        DOWNLOADING(2),
        ADDED_IN_QUEUE(3);

        public int id;

        VideoState(int id) {
            this.id = id;
        }

        /**
         * Any unknown stored id falls back to DOWNLOAD.
         */
        public static VideoState getStateById(int id) {
            for (VideoState state : VideoState.values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return DOWNLOAD;
        }
    }

    private void freeMemory() {
        requestQueue.clear();
        videoIdsQueue.clear();
    }

    @Override
    public void onApiClientSuccess(String response, TAG tag) {
    }

    /**
     * Pairs a model with the catalogId the caller passed, which is used to pick the storage
     * directory when the download starts.
     */
    private class VideoBundle {
        public int catalogId;
        public DBVideoModel video;

        public VideoBundle(int catalogId, DBVideoModel video) {
            this.catalogId = catalogId;
            this.video = video;
        }
    }

}
