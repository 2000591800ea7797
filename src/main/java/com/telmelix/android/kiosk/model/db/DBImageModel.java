/*
 * Holds one image record with its file details, edge colours, checksums and two JSON strings, and
 * passes it between Android components as a Parcelable. Per-size values come from metadata:
 * checksum, byte count, width, height, ratio and slide interval. That string is parsed lazily into
 * a DBImageMetadata cached in imageMetadataModel. Size-less dimensions are parsed from properties
 * on each call instead. The nested Wrapper expands images into one entry per image and size name.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBImageModel implements Parcelable {

    private static final String LOG_CLASS = "DBImageModel";

    public int id;
    public int catalog_id;
    public int owner_id;
    public String title;
    public String uri;
    public String ext;
    public String color_left;
    public String color_right;
    public String color_top;
    public String color_bottom;
    public String original_file_name;

    public String checksum_sha256;
    public long _byte;
    public int rank;
    public String metadata;

    public String properties;
    public String image_owner;

    public VirtuboxImageSize size;

    /**
     * Parsed form of metadata, built on first use by getMetaData and reused afterwards; clone
     * leaves it unset, so a copy parses its own.
     */
    private DBImageMetadata imageMetadataModel;

    /**
     * String fields start as empty strings rather than null and size as ORIGINAL; properties stays
     * null and the numeric fields stay 0.
     */
    public DBImageModel() {
        title = "";
        uri = "";
        ext = "";
        color_left = "";
        color_right = "";
        color_top = "";
        color_bottom = "";
        original_file_name = "";
        checksum_sha256 = "";
        metadata = "";
        image_owner = "";
        size = VirtuboxImageSize.ORIGINAL;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other or every later field shifts. An empty size string, which writeToParcel
     * emits for a null size, becomes null again here, while a non-empty one is resolved through
     * getBySize with ORIGINAL passed as the fallback.
     */
    protected DBImageModel(Parcel in) {
        id = in.readInt();
        catalog_id = in.readInt();
        owner_id = in.readInt();
        title = in.readString();
        uri = in.readString();
        ext = in.readString();
        color_left = in.readString();
        color_right = in.readString();
        color_top = in.readString();
        color_bottom = in.readString();
        original_file_name = in.readString();
        checksum_sha256 = in.readString();
        _byte = in.readLong();
        rank = in.readInt();
        metadata = in.readString();
        properties = in.readString();
        image_owner = in.readString();
        String tmpSize = in.readString();
        size = TextUtils.isEmpty(tmpSize) ? null : VirtuboxImageSize.getBySize(tmpSize, VirtuboxImageSize.ORIGINAL);
    }

    public String path() {
        return StringUtils.getBasePath(uri);
    }

    /**
     * Copies every persisted field into a fresh instance; strings and size are shared references,
     * and the cached metadata object is not carried over, so the copy reparses metadata when first
     * asked.
     */
    public DBImageModel clone() {
        DBImageModel newImage = new DBImageModel();
        newImage.id = id;
        newImage.catalog_id = catalog_id;
        newImage.owner_id = owner_id;
        newImage.title = title;
        newImage.uri = uri;
        newImage.ext = ext;
        newImage.color_left = color_left;
        newImage.color_right = color_right;
        newImage.color_top = color_top;
        newImage.color_bottom = color_bottom;
        newImage.original_file_name = original_file_name;
        newImage.checksum_sha256 = checksum_sha256;
        newImage._byte = _byte;
        newImage.rank = rank;
        newImage.metadata = metadata;
        newImage.properties = properties;
        newImage.image_owner = image_owner;
        newImage.size = size;
        return newImage;
    }

    /**
     * Logs each field by name through ModelUtils, tagged with this class name and the catalog id;
     * a null size logs as an empty string.
     */
    public void print(String prefix, String postfix) {
        ModelUtils model = new ModelUtils(prefix, postfix, LOG_CLASS, catalog_id);
        model.print("id", id);
        model.print("catalog_id", catalog_id);
        model.print("owner_id", owner_id);
        model.print("title", title);
        model.print("uri", uri);
        model.print("ext", ext);
        model.print("color_left", color_left);
        model.print("color_right", color_right);
        model.print("color_top", color_top);
        model.print("color_bottom", color_bottom);
        model.print("original_file_name", original_file_name);
        model.print("checksum_sha256", checksum_sha256);
        model.print("_byte", _byte);
        model.print("rank", rank);
        model.print("metadata", metadata);
        model.print("properties", properties);
        model.print("image_owner", image_owner);
        model.print("size", size == null ? "" : size.size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(catalog_id);
        dest.writeInt(owner_id);
        dest.writeString(title);
        dest.writeString(uri);
        dest.writeString(ext);
        dest.writeString(color_left);
        dest.writeString(color_right);
        dest.writeString(color_top);
        dest.writeString(color_bottom);
        dest.writeString(original_file_name);
        dest.writeString(checksum_sha256);
        dest.writeLong(_byte);
        dest.writeInt(rank);
        dest.writeString(metadata);
        dest.writeString(properties);
        dest.writeString(image_owner);
        // Null size is written as an empty string because the reading constructor maps empty back
        // to null.
        dest.writeString(size == null ? "" : size.size);
    }

    public static final Creator<DBImageModel> CREATOR = new Creator<DBImageModel>() {
        @Override
        public DBImageModel createFromParcel(Parcel in) {
            return new DBImageModel(in);
        }

        @Override
        public DBImageModel[] newArray(int size) {
            return new DBImageModel[size];
        }
    };

    /**
     * Parses metadata once and caches the result; the cache is never cleared, so a later change to
     * metadata is not seen by this instance.
     */
    private DBImageMetadata getMetaData() {
        if (imageMetadataModel == null) {
            imageMetadataModel = DBImageMetadata.getInstance(metadata);
        }
        return imageMetadataModel;
    }

    /**
     * Returns -1 when metadata is empty, otherwise the interval held by the parsed metadata.
     */
    public int getSlideInterval() {
        if (TextUtils.isEmpty(metadata)) {
            return -1;
        }

        DBImageMetadata meta = getMetaData();
        return meta.slideInterval;
    }

    /**
     * An empty key or empty metadata falls back to the top-level checksum_sha256; with metadata
     * present, a key absent from the map yields an empty string, not the top-level value.
     */
    public String getServerChecksum(String sizeOrName) {
        if (TextUtils.isEmpty(sizeOrName) || TextUtils.isEmpty(metadata)) {
            return checksum_sha256;
        }

        DBImageMetadata meta = getMetaData();
        DBImageMetadata.ImageInfo imageInfo = meta.map.get(sizeOrName);
        return imageInfo == null ? "" : imageInfo.sha256;
    }

    /**
     * Same lookup rule as getServerChecksum: an empty key or empty metadata gives _byte, and an
     * unknown key gives 0.
     */
    public long getByteCount(String sizeOrName) {
        if (TextUtils.isEmpty(sizeOrName) || TextUtils.isEmpty(metadata)) {
            return _byte;
        }

        DBImageMetadata meta = getMetaData();
        DBImageMetadata.ImageInfo imageInfo = meta.map.get(sizeOrName);
        return imageInfo == null ? 0 : imageInfo._byte;
    }

    /**
     * Reads width and height from the properties JSON, returning {0, 0} when properties is null or
     * empty.
     */
    public int[] getImageWidthHeightNoSize() {
        int[] str = new int[2];
        if (TextUtils.isEmpty(properties)) {
            return str;
        }

        JSONObject jsonObject = JSONReader.getJSONObject(properties);
        str[0] = JSONReader.getInt(jsonObject, "width");
        str[1] = JSONReader.getInt(jsonObject, "height");

        return str;
    }

    /**
     * Returns {width, height} for the named entry, or {0, 0} when metadata is empty or the name is
     * not in the map.
     */
    public int[] getImageWidthHeight(String sizeOrName) {
        int[] str = new int[2];

        if (TextUtils.isEmpty(metadata)) {
            return str;
        }

        DBImageMetadata meta = getMetaData();

        DBImageMetadata.ImageInfo imageInfo = meta.map.get(sizeOrName);

        if(imageInfo == null) {
            return str;
        }

        str[0] = imageInfo.width;
        str[1] = imageInfo.height;

        return str;
    }

    /**
     * Width divided by height as a float, e.g. 1920 and 1080 give about 1.778; -1 signals empty
     * metadata or an unknown name.
     */
    public float getRatio(String sizeOrName) {
        float ratio = -1.0f;
        if (TextUtils.isEmpty(metadata)) {
            return ratio;
        }

        DBImageMetadata meta = getMetaData();

        DBImageMetadata.ImageInfo imageInfo = meta.map.get(sizeOrName);

        if(imageInfo == null) {
            return ratio;
        }

        ratio = imageInfo.width * 1f / imageInfo.height * 1f;
        return ratio;
    }

    public static class Wrapper {
        public final DBImageModel image;
        public final String size;

        public Wrapper(DBImageModel image, String size) {
            this.image = image;
            this.size = size;
        }

        /**
         * Flattens images image by image, so two images and sizes {a, b} give (img1,a), (img1,b),
         * (img2,a), (img2,b). Returns null for a null or empty list, and skips null entries
         * because the single-image overload returns null for them.
         */
        public static ArrayList<Wrapper> getAll(ArrayList<DBImageModel> images, String[] sizes) {
            if(images == null || images.isEmpty()) {
                return null;
            }

            ArrayList<Wrapper> wrapperList = new ArrayList<>(sizes.length * images.size());

            for(DBImageModel image : images) {
                ArrayList<Wrapper> list = getAll(image, sizes);
                if(list == null || list.isEmpty()) {
                    continue;
                }

                wrapperList.addAll(list);
            }

            return wrapperList;
        }

        /**
         * Returns null for a null image or a null or empty sizes array, otherwise one Wrapper per
         * size in array order, duplicates included.
         */
        public static ArrayList<Wrapper> getAll(DBImageModel image, String[] sizes) {
            if(image == null || sizes == null || sizes.length < 1) {
                return null;
            }

            ArrayList<Wrapper> wrapperList = new ArrayList<>(sizes.length);

            for(String size : sizes) {
                wrapperList.add(new Wrapper(image, size));
            }

            return wrapperList;
        }
    }
}
