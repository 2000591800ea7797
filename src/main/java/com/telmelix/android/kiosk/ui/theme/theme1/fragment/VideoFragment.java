/*
 * Plays the locally stored videos of one category or one product in an endless loop, with the
 * player's controls turned off. newInstance packs the ids into the argument bundle, readArguments
 * unpacks them, loadFromStorage keeps only videos whose file exists and picks the starting
 * position, and configView starts playback. The completion callback calls startVideosInCircle
 * again, which advances the shared index, so playback cycles through videosUI. Pause and resume
 * use wasPlaying so a video restarts only if it was playing when the fragment paused.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ravenfeld.easyvideoplayer.EasyVideoCallback;
import com.ravenfeld.easyvideoplayer.EasyVideoPlayer;
import com.ravenfeld.easyvideoplayer.internal.PlayerView;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends ContentFragment {

    private static final String CATEGORY_ID = "category_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String VIDEO_ID = "video_id";
    private static final String IS_CATEGORY = "is_category";
    private EasyVideoPlayer videoPlayer;
    /**
     * Turns controls off again on every start, and on each completion moves to the next video,
     * which is what keeps the loop going.
     */
    private EasyVideoCallback videoCallback = new EasyVideoCallback() {
        @Override
        public void onStarted(PlayerView player) {
            super.onStarted(player);
            videoPlayer.enableControls(false);
        }

        @Override
        public void onCompletion(PlayerView player) {
            super.onCompletion(player);
            startVideosInCircle();
        }
    };
    private int categoryId;
    private int productId;
    private int videoId;
    private boolean isCategory;
    private ExpandableGridModel model;
    /**
     * Every video read from the database for the category or product, including ones with no local
     * file.
     */
    private ArrayList<DBVideoModel> videos;
    /**
     * Videos that have a local file, in database order; index refers to positions in this list.
     */
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();
    /**
     * Local file for each video id; a second video with the same id overwrites the first entry, so
     * both play the same file.
     */
    private HashMap<Integer, File> mapVideoFiles = new HashMap<>();

    /**
     * Position of the next video to play; after each start it already points past the one now
     * playing.
     */
    private int index = 0;
    private boolean wasPlaying = false;

    public static VideoFragment newInstance(int catalogId, int categoryId, int productId, int videoId, boolean isCategory) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putInt(CATEGORY_ID, categoryId);
        args.putInt(PRODUCT_ID, productId);
        args.putInt(VIDEO_ID, videoId);
        args.putBoolean(IS_CATEGORY, isCategory);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.categoryId = bundle.getInt(CATEGORY_ID);
        this.productId = bundle.getInt(PRODUCT_ID);
        this.videoId = bundle.getInt(VIDEO_ID);
        this.isCategory = bundle.getBoolean(IS_CATEGORY);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // isCategory decides whether model and videos come from the category or from the product.
        if (isCategory) {
            this.model = DatabaseClient.getCategory(mContext, categoryId);
            this.videos = DatabaseClient.getVideosByCategoryId(mContext, categoryId);
        } else {
            this.model = DatabaseClient.getProduct(mContext, productId);
            this.videos = DatabaseClient.getProductVideos(mContext, productId);
        }

        // Clearing both collections first keeps entries from an earlier load from piling up if
        // this runs again.
        videosUI.clear();
        mapVideoFiles.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (video == null)
                    continue;
                File file = VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId);
                if (file != null) {
                    videosUI.add(video);
                    mapVideoFiles.put(video.id, file);
                }
            }
        }

        // Starts the loop at the requested video; if videoId is not among the playable videos,
        // index keeps its current value, which is 0 on a new fragment.
        for (int i = 0; i < videosUI.size(); i++) {
            if (videosUI.get(i).id == videoId) {
                index = i;
                break;
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme2_fragment_video;
    }

    @Override
    public void findView(View view) {
        videoPlayer = (EasyVideoPlayer) view.findViewById(R.id.video_player);
    }

    @Override
    public void init() {
    }

    @Override
    public void configView() {
        super.configView();
        // Needs videoPlayer from findView and videosUI from loadFromStorage to be set before this
        // runs.
        videoPlayer.setCallback(videoCallback);
        videoPlayer.setThemeColor(getThemeBGColor());
        startVideosInCircle();
    }

    private void startVideosInCircle() {
        if (videosUI.isEmpty())
            return;

        // Wraps around: with three videos, index is 3 after the third one starts, so the next call
        // resets it to 0 and the first plays again.
        if (index >= videosUI.size())
            index = 0;

        DBVideoModel video = videosUI.get(index);
        if (video == null)
            return;

        File file = mapVideoFiles.get(video.id);
        // On any of these early returns index is not advanced and no new source is set, so the
        // loop stops.
        if (file == null)
            return;

        videoPlayer.disableControls();
        videoPlayer.setSource(Uri.fromFile(file));
        videoPlayer.setAutoPlay(true);

        // Advanced after setting the source so onCompletion picks the following video; with one
        // video, index goes from 0 to 1, wraps back to 0, and the same video replays.
        index++;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            wasPlaying = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before restarting so a later resume with no pause in between does
        // not start playback again.
        if (videoPlayer != null && wasPlaying) {
            wasPlaying = false;
            videoPlayer.start();
        }
    }

    @Override
    public void setLogoTitle() {
        if (callback == null || catalog == null || model == null)
            return;

        DBImageModel logo = null;
        if (catalog.hasLogo())
            logo = catalog.logo();

        // With exactly one playable video its title is used; otherwise, or if that title is empty,
        // the category or product title fills in.
        String title = "";
        if (videosUI.size() == 1)
            title = videosUI.get(0).title;

        // A category or product logo replaces the catalog logo; if model is neither type, no
        // header is set.
        if (model instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) model;
            if (category.hasLogo()) {
                logo = category.logo();
            }

            if (TextUtils.isEmpty(title))
                title = category.getTitle(catalog);
            callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());

        } else if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            if (product.hasLogo()) {
                logo = product.logo();
            }

            if (TextUtils.isEmpty(title))
                title = product.title;

            callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }

        // Nulled so that onPause and onResume skip the player once it is released.
        videoPlayer = null;
    }
}
