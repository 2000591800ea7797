/*
 * Holds the settings for one camera capture screen and carries them between Android components as
 * a Parcelable. The one-argument constructor fills fixed defaults through the full constructor.
 * The Parcel constructor and writeToParcel must read and write the fields in exactly the same
 * order and with the same types, because a Parcel stores no field names.
 */
package com.telmelix.android.kiosk.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmelix.android.kiosk.camera.MultiCameraFallback;

import java.util.ArrayList;

public class CameraCaptureModel implements Parcelable {

    public int formId;
    public String header;
    public String label;
    public String cancel;
    public String capture;
    public String headerBg;
    public String headerAvatar;
    public int widthRatio;
    public int heightRatio;
    public boolean disableMirror;
    public boolean overlay_zoom;
    public int feed_width;
    public int preview_width;
    public String fileName;
    public int duration;
    public ArrayList<String> listCameras;
    public MultiCameraFallback multiCameraFallback;

    public CameraCaptureModel(int formId) {
        // Defaults: a 16 by 9 ratio, mirroring not disabled, no overlay zoom, feed and preview
        // widths of 50, an empty file name, duration 15, no camera list and the LIST fallback.
        this(formId, "Page Title", "Question Title", "Cancel", "Capture", "Choose a background", "Choose an Avatar", 16, 9, false, false, 50, 50, "", 15, null, MultiCameraFallback.LIST);
    }

    public CameraCaptureModel(int formId, String header, String label, String cancel, String capture, String headerBg, String headerAvatar, int widthRatio, int heightRatio, boolean disableMirror, boolean overlay_zoom, int feed_width, int preview_width, String fileName, int duration, ArrayList<String> listCameras, MultiCameraFallback multiCameraFallback) {
        this.formId = formId;
        this.header = header;
        this.label = label;
        this.cancel = cancel;
        this.capture = capture;
        this.headerBg = headerBg;
        this.headerAvatar = headerAvatar;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.disableMirror = disableMirror;
        this.overlay_zoom = overlay_zoom;
        this.feed_width = feed_width;
        this.preview_width = preview_width;
        this.fileName = fileName;
        this.duration = duration;
        this.listCameras = listCameras;
        this.multiCameraFallback = multiCameraFallback;
    }

    /**
     * Reads in the same sequence that writeToParcel writes. A new field needs its read and its
     * write at matching positions, or every later field is read from the wrong bytes.
     */
    protected CameraCaptureModel(Parcel in) {
        formId = in.readInt();
        header = in.readString();
        label = in.readString();
        cancel = in.readString();
        capture = in.readString();
        headerBg = in.readString();
        headerAvatar = in.readString();
        widthRatio = in.readInt();
        heightRatio = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        disableMirror = in.readByte() != 0;
        overlay_zoom = in.readByte() != 0;
        feed_width = in.readInt();
        preview_width = in.readInt();
        fileName = in.readString();
        duration = in.readInt();
        // Restores the list written by writeStringList, and a null list written there reads back
        // as null.
        listCameras = in.createStringArrayList();
        // The fallback is sent as its name string and resolved back through getByName on arrival.
        multiCameraFallback = MultiCameraFallback.getByName(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(formId);
        dest.writeString(header);
        dest.writeString(label);
        dest.writeString(cancel);
        dest.writeString(capture);
        dest.writeString(headerBg);
        dest.writeString(headerAvatar);
        dest.writeInt(widthRatio);
        dest.writeInt(heightRatio);
        dest.writeByte((byte) (disableMirror ? 1 : 0));
        dest.writeByte((byte) (overlay_zoom ? 1 : 0));
        dest.writeInt(feed_width);
        dest.writeInt(preview_width);
        dest.writeString(fileName);
        dest.writeInt(duration);
        dest.writeStringList(listCameras);
        // Reads multiCameraFallback.name, so that field needs a non-null value before parceling.
        // The one-argument constructor sets LIST.
        dest.writeString(multiCameraFallback.name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android finds this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CameraCaptureModel> CREATOR = new Creator<CameraCaptureModel>() {
        @Override
        public CameraCaptureModel createFromParcel(Parcel in) {
            return new CameraCaptureModel(in);
        }

        @Override
        public CameraCaptureModel[] newArray(int size) {
            return new CameraCaptureModel[size];
        }
    };
}
