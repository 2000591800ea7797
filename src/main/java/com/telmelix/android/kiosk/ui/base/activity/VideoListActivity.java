/*
 * Lists a catalog's videos and lets the user download one or open it in `VideoActivity`, depending
 * on its state. All videos are loaded from the database, and `populateVideos` fills the adapter's
 * list with clones. It then toggles the empty message and asks `VideoHelper.reCheck` to set each
 * clone's state. Clicks are handled according to that state. Between `onStart` and `onStop` the
 * activity is registered with `VideoHelper`, and each download callback copies the reported state
 * onto the displayed item with the same id.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.VideoAdapter;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.io.File;
import java.util.ArrayList;

public class VideoListActivity extends BaseDebugActivity implements VideoHelper.VideoFileListener {
    private static final String LOG_CLASS = VideoListActivity.class.getSimpleName();
    private DBCatalogModel catalog;
    private int catalogId;
    /**
     * `videos` holds the loaded records, while `videosUI` holds clones for display, so state
     * changes shown in the list do not alter the loaded objects.
     */
    private ArrayList<DBVideoModel> videos = new ArrayList<>();
    private ArrayList<DBVideoModel> videosUI = new ArrayList<>();

    private RecyclerView rvVideos;
    private TextView tvEmptyMessage;
    /**
     * `setListener` uses this adapter without a null check, so `configView` must have run first.
     */
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS ,R.layout.activity_video_list);
    }

    @Override
    public void readIntent() {
        catalogId = getIntent().getIntExtra("catalogId" ,0);
    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext ,catalogId);
        videos = DatabaseClient.getVideos(mContext ,catalogId);
    }

    @Override
    public boolean isValidActivity() {
        return catalog != null;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = LocalizeStringUtils.getString(mContext ,R.string.txt_videos);
    }

    @Override
    public void findView() {
        rvVideos = findViewById(R.id.recycler_view);
        tvEmptyMessage = findViewById(R.id.empty_msg);
    }

    @Override
    public void configView() {
        if (adapter == null) {
            adapter = new VideoAdapter(mContext ,videosUI , true);
            RecyclerView.LayoutManager lm = new LinearLayoutManager(mContext);
            rvVideos.setLayoutManager(lm);
            rvVideos.setAdapter(adapter);
        }
    }

    @Override
    public void setListener() {
        adapter.setOnClickListener(new VideoAdapter.OnClickListener() {
            @Override
            public void onViewClick(DBVideoModel model) {
                // States not matched by any case fall through, and the click does nothing.
                switch (model.state) {
                    case DOWNLOAD:
                        // Only requests the file; progress comes back through the
                        // `VideoFileListener` callbacks, which redraw the row.
                        VideoHelper.getInstance(mContext)
                            .getVideoFile(model ,catalogId);
                        break;

                    case PLAY:
                        Intent i = new Intent(mContext ,VideoActivity.class);
                        i.putExtra("catalogId" , catalogId);
                        i.putExtra("videoId" , model.id);
                        // This flag lets `VideoActivity` run the base debug teardown when it is
                        // destroyed.
                        i.putExtra("fromDebug" , true);
                        startActivity(i);
                        break;

                    case DOWNLOADING:
                        toast(R.string.msg_downloading);
                        break;

                    case ADDED_IN_QUEUE:
                        toast(R.string.msg_downloading_queue);
                        break;
                }
            }
        });
    }

    /**
     * Posts to the UI thread and updates only the state of the first displayed item whose id
     * matches. If no item matches, the list is just redrawn.
     */
    private void notifyAdapter(DBVideoModel v) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DBVideoModel t : videosUI) {
                    if (t.id == v.id) {
                        t.state = v.state;
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void updateUI() {
        populateVideos();
    }

    private void populateVideos() {
        // Refilled in place because the adapter keeps a reference to `videosUI`.
        videosUI.clear();
        if (videos != null && !videos.isEmpty()) {
            for (DBVideoModel d : videos) {
                // Null records are skipped, so for example three loaded entries with one null
                // produce two rows.
                if (d != null) {
                    videosUI.add(d.clone());
                }
            }
        }

        // With no rows, the list is hidden and the localized "no video" message is shown in its
        // place.
        if (videosUI.isEmpty()) {
            rvVideos.setVisibility(View.GONE);
            tvEmptyMessage.setVisibility(View.VISIBLE);

            tvEmptyMessage.setText(LocalizeStringUtils.getString(mContext ,R.string.msg_no_video));
        } else {
            rvVideos.setVisibility(View.VISIBLE);
            tvEmptyMessage.setVisibility(View.GONE);
        }

        // Updates the states of the fresh clones before the adapter redraws them.
        VideoHelper.getInstance(mContext).reCheck(videosUI  ,catalog.id);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(DBVideoModel video, File videoFile) {
        notifyAdapter(video);
    }

    @Override
    public void onFail(DBVideoModel video, String msg) {
        notifyAdapter(video);
    }

    @Override
    public void onDownloading(DBVideoModel video) {
        notifyAdapter(video);
    }

    @Override
    public void onAddedInQueue(DBVideoModel video) {
        notifyAdapter(video);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered here and removed in `onStop`, so download updates only arrive
        // while the screen is started.
        VideoHelper.getInstance(mContext).registerCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoHelper.getInstance(mContext).unRegisterCallback(this);
    }
}
