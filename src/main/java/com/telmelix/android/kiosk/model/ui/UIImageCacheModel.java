/*
 * Row model for an image cache screen, in two forms: a clickable entry with a size label and its
 * image list, or a non-clickable entry with a fixed total. The counts start at -1 until
 * refreshCount, the ImageStateCallback method, stores the cached, queued and pending counts and
 * the folder size.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;

import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.listener.ImageStateCallback;

import java.util.ArrayList;

public class UIImageCacheModel implements ImageStateCallback {

	public ArrayList<DBImageModel> images;
	public String size;
	public int name_res_id;
	public boolean isClickable;
	public int totalImages = -1, totalCacheImages = -1, totalQueueImages = -1, totalPendingImages = -1;
	public long folderSize;

	public UIImageCacheModel (Context context, int name_res_id, String size, ArrayList<DBImageModel> images) {
		this.name_res_id = name_res_id;
		this.size = size;
		this.images = images;

		this.isClickable = true;
	}

	public UIImageCacheModel (int name_res_id, int totalImages) {
		this.name_res_id = name_res_id;
		this.totalImages = totalImages;

		this.isClickable = false;
	}

	@Override
	public void refreshCount(int cacheImages, int queueImages, int pendingImages, long folderSize) {
		this.totalCacheImages = cacheImages;
		this.totalQueueImages = queueImages;
		this.totalPendingImages = pendingImages;
		this.folderSize = folderSize;

		// The total is recomputed as a sum, replacing any total given to the constructor; cache
		// 10, queue 3 and pending 2 give 15.
		totalImages = totalCacheImages + totalQueueImages + totalPendingImages;
	}
}
