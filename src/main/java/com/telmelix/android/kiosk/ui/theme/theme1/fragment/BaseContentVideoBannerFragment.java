/*
 * Shows the catalog's video section in a fragment. The code copies the video list into a UI list,
 * passes the copies to VideoHelper.reCheck, and shows them in a list that does not scroll itself.
 * A tap acts on the video's state: it asks for a download, opens VideoActivity, or shows a toast.
 * VideoHelper callbacks are registered from onStart to onStop. Each one copies the reported state
 * onto the UI copy with the same id and refreshes the adapter on the UI thread. The adapter is
 * built in init, before configView and setListener use it.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.ui.base.activity.VideoActivity;
import com.telmelix.android.kiosk.ui.base.adapter.VideoAdapter;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseContentVideoBannerFragment extends BaseContentBannerFragment implements VideoHelper.VideoFileListener {

    protected RecyclerView rvVideos;
    protected TextView tvHeadVideos;
    protected LinearLayout llSectionVideos;
    protected View vShadowVideos;
    protected ArrayList<DBVideoModel> videos;
    /**
     * Holds clone() results of the entries in videos, so state updates touch only these copies.
     * The adapter is built on this same list object, so it is cleared and refilled, never
     * reassigned.
     */
    protected ArrayList<DBVideoModel> videosForUI = new ArrayList<>();
    protected VideoAdapter videoAdapter;

    @Override
    public void init() {
        // BaseFragment calls init from onCreate, so the adapter exists before onViewCreated runs
        // configView and setListener.
        videoAdapter = new VideoAdapter(mContext, videosForUI);
    }

    @Override
    public void configView() {
        super.configView();
        tvHeadVideos.setText(getVideoHeading());
        baseActivity.setThemeBGColor(vShadowVideos);

        if (callback.hasPermission(VirtuBoxPermission.VIDEO)) {
            llSectionVideos.setVisibility(View.VISIBLE);
        } else {
            llSectionVideos.setVisibility(View.GONE);
        }
        // The guard keeps a second layout manager and divider from being added if configView runs
        // again on a RecyclerView that already has this adapter.
        if (rvVideos.getAdapter() == null) {
            setLinearVerticalRecycleAdapter(rvVideos, videoAdapter);
        }
    }

    protected abstract String getVideoHeading();

    @Override
    public void setListener() {
        super.setListener();

        if (videoAdapter != null)
            videoAdapter.setOnClickListener(new VideoAdapter.OnClickListener() {
                @Override
                public void onViewClick(DBVideoModel item) {
                    onVideoClick(item);
                }
            });
    }

    /**
     * Null entries are skipped. For example, a list of three videos with one null gives two rows.
     * A null or empty list leaves the UI list empty.
     */
    protected void populateVideos() {
        videosForUI.clear();

        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel video : videos) {
                if (video != null) {
                    videosForUI.add(video.clone());
                }
            }
        }


        // This runs before the refresh, so any state reCheck sets on the copies is what gets
        // drawn.
        VideoHelper.getInstance(mContext).reCheck(videosForUI, catalog.id);

        videoAdapter.notifyDataSetChanged();

        // The section shows only when the VIDEO permission is held and at least one video is left
        // after copying.
        if (callback.hasPermission(VirtuBoxPermission.VIDEO)) {
            if (videosForUI == null || videosForUI.isEmpty()) { //videos are empty - hide the section
                llSectionVideos.setVisibility(View.GONE);
            } else {
                llSectionVideos.setVisibility(View.VISIBLE);
            }
        } else {
            llSectionVideos.setVisibility(View.GONE);
        }
    }

    private void onVideoClick(DBVideoModel model) {
        // Any other state does nothing on tap.
        switch (model.state) {
            case DOWNLOAD:
                logEvent(model, AnalyticsConstants.EVENT.VIDEO_DOWNLOAD, AnalyticsConstants.TRIGGER.CONTENT);
                // The outcome comes back through the VideoHelper.VideoFileListener methods below,
                // which update the row's state.
                VideoHelper.getInstance(mContext).getVideoFile(model, catalog.id);
                break;
            case PLAY:
                onVideoPlay(model);
                break;
            case DOWNLOADING:
                baseActivity.toast(R.string.msg_downloading);
                break;
            case ADDED_IN_QUEUE:
                baseActivity.toast(R.string.msg_downloading_queue);
                break;
        }
    }

    protected abstract void logEvent(DBVideoModel model, AnalyticsConstants.EVENT event, AnalyticsConstants.TRIGGER trigger);

    /**
     * The catalog id and video id are passed as intent extras. Subclasses may override this to
     * handle playback differently.
     */
    protected void onVideoPlay(DBVideoModel model) {
        logEvent(model, AnalyticsConstants.EVENT.VIDEO_PLAY, AnalyticsConstants.TRIGGER.CONTENT);
        Intent videoIntent = new Intent(mContext, VideoActivity.class);
        videoIntent.putExtra("catalogId", catalog.id);
        videoIntent.putExtra("videoId", model.id);
        startActivity(videoIntent);
    }

    @Override
    public void onSuccess(DBVideoModel model, File file) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onFail(DBVideoModel model, String msg) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onDownloading(DBVideoModel model) {
        notifyVideoAdapter(model);
    }

    @Override
    public void onAddedInQueue(DBVideoModel model) {
        notifyVideoAdapter(model);
    }

    /**
     * The update is posted to the UI thread because the list and adapter are touched there. Only
     * the first row with a matching id gets the new state. The adapter is refreshed even when no
     * row matches.
     */
    private void notifyVideoAdapter(final DBVideoModel video) {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel model : videosForUI) {
                    if (model.id == video.id) {
                        model.state = video.state;
                        break;
                    }
                }
                if (videoAdapter != null)
                    videoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with the unregister in onStop, so download callbacks reach this fragment
        // only while it is started.
        VideoHelper.getInstance(mContext).registerCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }

    /**
     * The layout manager refuses scrolling in both directions, so the list never scrolls itself.
     * The divider follows the manager's orientation, which is vertical by default.
     */
    protected void setLinearVerticalRecycleAdapter(RecyclerView view, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        view.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation()));
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
    }
}
