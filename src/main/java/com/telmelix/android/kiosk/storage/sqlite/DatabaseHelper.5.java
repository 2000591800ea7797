package com.telmelix.android.kiosk.storage.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBFormPivotModel;
import com.telmelix.android.kiosk.model.db.DBKioskThemeModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.DBScriptPivotModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoPivotModel;

import java.util.ArrayList;

// Batch and single-row insert methods for theme, permission, cloud file, type, resource,
// currency, pivot and asset image tables; they rely on getWritableDatabase() from the base class.
class DatabaseHelper extends DatabaseHelperBase implements AppConstants {

	/**
	 * Every batch method here follows the same pattern. A null list writes nothing, returns 0 and
	 * logs "Added [0/0]". Otherwise the whole list goes to insertBatch, and the count it reports
	 * is returned.
	 */
	public int insertKioskThemes(final ArrayList<DBKioskThemeModel> kioskThemes) {
		int added = 0, size = 0;
		if (kioskThemes != null) {
			size = kioskThemes.size();
			// The anonymous BatchInterface describes the target table. getTableName and getColumns
			// give the insert shape, and getRows hands back the caller's list unchanged.
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBKioskThemeModel>() {

				@Override
				public String getTableName() {
					return "_kiosk_themes";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "title", "_code", "_design", "rank"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBKioskThemeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.code));
					bindData.add(new BatchInsertionHelper.BindData(data.design));
					bindData.add(new BatchInsertionHelper.BindData(data.rank));
				}

				@Override
				public ArrayList<DBKioskThemeModel> getRows() {
					return kioskThemes;
				}
			});
		}
		// The log compares the count reported by insertBatch with the number of rows supplied. For
		// example, 5 themes all reported written log "Added [5/5]".
		LogUtils.d("DatabaseHelper", "insertKioskThemes", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * There is no id column here. The model's title goes into the "_name" column.
	 */
	public int insertPermissions(final ArrayList<DBTypeModel> permissions) {
		int added = 0, size = 0;
		if (permissions != null) {
			size = permissions.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

				@Override
				public String getTableName() {
					return "permissions";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"catalog_id", "_name", "slug", "item_description"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
					// item_description is not taken from the model. A fixed empty string is bound
					// so the four values line up with the four columns.
					bindData.add(new BatchInsertionHelper.BindData(""));
				}

				@Override
				public ArrayList<DBTypeModel> getRows() {
					return permissions;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertPermissions", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * Single-row write for one cloud file. A null model writes nothing and returns 0.
	 */
	public int insertCloudFile(DBCloudFileModel cloudFileModel) {
		int rows = 0;
		if (cloudFileModel != null) {
			final SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues();
			try {
				values.put("id", cloudFileModel.id);
				values.put("catalog_id", cloudFileModel.catalog_id);
				values.put("_status", cloudFileModel.status);
				values.put("hash_id", cloudFileModel.hash_id);
				values.put("uri", cloudFileModel.uri);
				values.put("ext", cloudFileModel.ext);
				// The model's byte_count field is stored in the "_byte" column.
				values.put("_byte", cloudFileModel.byte_count);
				values.put("_metadata", cloudFileModel.metadata);
				values.put("_trigger_from", cloudFileModel.trigger_from);
				// With CONFLICT_REPLACE, a row that clashes on a primary key or unique constraint
				// is deleted and this one is inserted. Writing the same file again overwrites it
				// instead of failing.
				database.insertWithOnConflict("_cloud_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// This runs only if insertWithOnConflict returned without throwing. The returned
				// row id is not checked.
				rows = 1;
			} catch (SQLiteConstraintException e) {
				LogUtils.ex("DatabaseHelper", "insertCloudFile", e);
			}
		}
		// Logs "Added [1/1]" after a write and "Added [0/1]" after a caught failure or a null
		// model.
		LogUtils.d("DatabaseHelper", "insertCloudFile", "Added [" + rows + "/1]");
		return rows;
	}

	/**
	 * Unlike permissions, this table gets the model's id as well as catalog_id, title and slug.
	 */
	public int insertMapConnectorTypes(final ArrayList<DBTypeModel> mapConnectorTypeModels) {
		int added = 0, size = 0;
		if (mapConnectorTypeModels != null) {
			size = mapConnectorTypeModels.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

				@Override
				public String getTableName() {
					return "_map_connector_types";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "catalog_id", "title", "slug", "item_description"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
					// item_description is bound as a fixed empty string, not from the model.
					bindData.add(new BatchInsertionHelper.BindData(""));
				}

				@Override
				public ArrayList<DBTypeModel> getRows() {
					return mapConnectorTypeModels;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertMapConnectorTypes", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * This table has no description column, so exactly four values are bound per row.
	 */
	public int insertFormQuestionTypes(final ArrayList<DBTypeModel> formQuestionTypeModels) {
		int added = 0, size = 0;
		if (formQuestionTypeModels != null) {
			size = formQuestionTypeModels.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBTypeModel>() {

				@Override
				public String getTableName() {
					return "_form_question_types";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "catalog_id", "title", "slug"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
				}

				@Override
				public ArrayList<DBTypeModel> getRows() {
					return formQuestionTypeModels;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertFormQuestionTypes", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertResources(final ArrayList<DBResourceModel> resources) {
		int added = 0, size = 0;
		if (resources != null) {
			size = resources.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBResourceModel>() {

				@Override
				public String getTableName() {
					return "resources";
				}

				@Override
				public String[] getColumns() {
					// These are 23 columns, so addValuesIntoBindDataList must add exactly 23
					// values in this order.
					return new String[]{"id", "catalog_id", "created_at", "creator_user_id", "product_id",
							"resource_type_id", "hash_id", "_is_url_action_external", "rank", "title",
							"url", "url_scheme", "url_user", "url_pass", "url_host", "url_port",
							"url_path", "url_query", "url_fragment", "_is_available_for_kiosk",
							"_is_printable", "_config", "_btn_data"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBResourceModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.created_at));
					bindData.add(new BatchInsertionHelper.BindData(data.creator_user_id));
					bindData.add(new BatchInsertionHelper.BindData(data.product_id));
					bindData.add(new BatchInsertionHelper.BindData(data.resource_type_id));
					bindData.add(new BatchInsertionHelper.BindData(data.hash_id));
					// Booleans are bound as the integers 1 and 0. The same mapping is used for
					// _is_available_for_kiosk and _is_printable below.
					bindData.add(new BatchInsertionHelper.BindData(data.is_url_action_external ? 1L : 0L));
					bindData.add(new BatchInsertionHelper.BindData(data.rank));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.url));
					bindData.add(new BatchInsertionHelper.BindData(data.url_scheme));
					bindData.add(new BatchInsertionHelper.BindData(data.url_user));
					bindData.add(new BatchInsertionHelper.BindData(data.url_pass));
					bindData.add(new BatchInsertionHelper.BindData(data.url_host));
					bindData.add(new BatchInsertionHelper.BindData(data.url_port));
					bindData.add(new BatchInsertionHelper.BindData(data.url_path));
					bindData.add(new BatchInsertionHelper.BindData(data.url_query));
					bindData.add(new BatchInsertionHelper.BindData(data.url_fragment));
					bindData.add(new BatchInsertionHelper.BindData(data.is_available_for_kiosk ? 1L : 0L));
					bindData.add(new BatchInsertionHelper.BindData(data.is_printable ? 1L : 0L));
					bindData.add(new BatchInsertionHelper.BindData(data.config));
					// The model's button field is stored in the "_btn_data" column.
					bindData.add(new BatchInsertionHelper.BindData(data.button));
				}

				@Override
				public ArrayList<DBResourceModel> getRows() {
					return resources;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertResources", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertResourceTypes(final ArrayList<DBResourceTypeModel> resourceTypes) {
		int added = 0, size = 0;
		if (resourceTypes != null) {
			size = resourceTypes.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBResourceTypeModel>() {

				@Override
				public String getTableName() {
					return "resource_types";
				}

				@Override
				public String[] getColumns() {
					// The model's description goes into "item_description" and its icon into
					// "_icon".
					return new String[]{"id", "title", "slug", "item_description", "_icon"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBResourceTypeModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
					bindData.add(new BatchInsertionHelper.BindData(data.description));
					bindData.add(new BatchInsertionHelper.BindData(data.icon));
				}

				@Override
				public ArrayList<DBResourceTypeModel> getRows() {
					return resourceTypes;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertResourceTypes", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertCurrencies(final ArrayList<DBCurrencyModel> currencies) {
		int added = 0, size = 0;
		if (currencies != null) {
			size = currencies.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBCurrencyModel>() {

				@Override
				public String getTableName() {
					return "currency";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"id", "currency_id", "catalog_id",
							"title", "currency_code_iso", "unicodes_hex", "published_at",
							"preferred_rank", "country_codes_iso2"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBCurrencyModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.title));
					bindData.add(new BatchInsertionHelper.BindData(data.currency_code_iso));
					bindData.add(new BatchInsertionHelper.BindData(data.getUnicodeCommaSep()));
					bindData.add(new BatchInsertionHelper.BindData(data.published_at));
					bindData.add(new BatchInsertionHelper.BindData(data.preferred_rank));
					bindData.add(new BatchInsertionHelper.BindData(data.country_codes_iso2));
				}

				@Override
				public ArrayList<DBCurrencyModel> getRows() {
					return currencies;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertCurrencies", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertProductVideoPivots(final ArrayList<DBVideoPivotModel> videoPivots) {
		int added = 0, size = 0;
		if (videoPivots != null) {
			size = videoPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBVideoPivotModel>() {

				@Override
				public String getTableName() {
					return "product_video_pivots";
				}

				@Override
				public String[] getColumns() {
					// Product and category video pivots use the same model and the same column
					// layout. Only the table name differs.
					return new String[]{"catalog_id", "owner_id", "video_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBVideoPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.owner_id));
					bindData.add(new BatchInsertionHelper.BindData(data.video_id));
				}

				@Override
				public ArrayList<DBVideoPivotModel> getRows() {
					return videoPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertProductVideoPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertFormProductPivots(final ArrayList<DBFormPivotModel> formPivots) {
		int added = 0, size = 0;
		if (formPivots != null) {
			size = formPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBFormPivotModel>() {

				@Override
				public String getTableName() {
					return "_form_product_pivots";
				}

				@Override
				public String[] getColumns() {
					// Here product_id comes first, unlike the video pivots, where catalog_id
					// leads. The bind order must follow this list, not the other pivot tables.
					return new String[]{"product_id", "catalog_id", "_form_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBFormPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.product_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.form_id));
				}

				@Override
				public ArrayList<DBFormPivotModel> getRows() {
					return formPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertFormProductPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertProductScriptPivots(final ArrayList<DBScriptPivotModel> productScriptPivots) {
		int added = 0, size = 0;
		if (productScriptPivots != null) {
			size = productScriptPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBScriptPivotModel>() {

				@Override
				public String getTableName() {
					return "_product_script_pivots";
				}

				@Override
				public String[] getColumns() {
					// Same order as the form pivots: product_id, catalog_id, then the script id in
					// "_script_id".
					return new String[]{"product_id", "catalog_id", "_script_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBScriptPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.product_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.script_id));
				}

				@Override
				public ArrayList<DBScriptPivotModel> getRows() {
					return productScriptPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertProductScriptPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	/**
	 * Same binding as insertProductVideoPivots. Rows go to category_video_pivots instead.
	 */
	public int insertCategoryVideoPivots(final ArrayList<DBVideoPivotModel> videoPivots) {
		int added = 0, size = 0;
		if (videoPivots != null) {
			size = videoPivots.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBVideoPivotModel>() {

				@Override
				public String getTableName() {
					return "category_video_pivots";
				}

				@Override
				public String[] getColumns() {
					return new String[]{"catalog_id", "owner_id", "video_id"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBVideoPivotModel data) {
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.owner_id));
					bindData.add(new BatchInsertionHelper.BindData(data.video_id));
				}

				@Override
				public ArrayList<DBVideoPivotModel> getRows() {
					return videoPivots;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertCategoryVideoPivots", "Added [" + added + "/" + size + "]");
		return added;
	}

	public int insertAssetImages(final ArrayList<DBAssetImage> assetImages) {
		int added = 0, size = 0;
		if (assetImages != null) {
			size = assetImages.size();
			added = BatchInsertionHelper.insertBatch(getWritableDatabase(), new BatchInsertionHelper.BatchInterface<DBAssetImage>() {

				@Override
				public String getTableName() {
					return "asset_images";
				}

				@Override
				public String[] getColumns() {
					// These are 18 columns. The model fields catalog_asset_image_type_id,
					// metadata, data and _byte map to the underscore-prefixed columns
					// "_catalog_asset_image_type_id", "_metadata", "_data" and "_byte".
					return new String[]{"id", "created_at", "creator_user_id",
							"_catalog_asset_image_type_id", "catalog_id", "uri",
							"ext", "color_left", "color_right", "color_top",
							"color_bottom", "original_file_name", "checksum_sha256",
							"_metadata", "_data", "_byte", "rank", "slug"};
				}

				@Override
				public void addValuesIntoBindDataList(ArrayList<BatchInsertionHelper.BindData> bindData, DBAssetImage data) {
					bindData.add(new BatchInsertionHelper.BindData(data.id));
					bindData.add(new BatchInsertionHelper.BindData(data.created_at));
					bindData.add(new BatchInsertionHelper.BindData(data.creator_user_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_asset_image_type_id));
					bindData.add(new BatchInsertionHelper.BindData(data.catalog_id));
					bindData.add(new BatchInsertionHelper.BindData(data.uri));
					bindData.add(new BatchInsertionHelper.BindData(data.ext));
					// The four colour values are bound left, right, top, bottom to match the
					// column order, not clockwise.
					bindData.add(new BatchInsertionHelper.BindData(data.color_left));
					bindData.add(new BatchInsertionHelper.BindData(data.color_right));
					bindData.add(new BatchInsertionHelper.BindData(data.color_top));
					bindData.add(new BatchInsertionHelper.BindData(data.color_bottom));
					bindData.add(new BatchInsertionHelper.BindData(data.original_file_name));
					bindData.add(new BatchInsertionHelper.BindData(data.checksum_sha256));
					bindData.add(new BatchInsertionHelper.BindData(data.metadata));
					bindData.add(new BatchInsertionHelper.BindData(data.data));
					bindData.add(new BatchInsertionHelper.BindData(data._byte));
					bindData.add(new BatchInsertionHelper.BindData(data.rank));
					bindData.add(new BatchInsertionHelper.BindData(data.slug));
				}

				@Override
				public ArrayList<DBAssetImage> getRows() {
					return assetImages;
				}
			});
		}
		LogUtils.d("DatabaseHelper", "insertAssetImages", "Added [" + added + "/" + size + "]");
		return added;
	}
}
