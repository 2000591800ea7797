/*
 * Lists the kernel's input devices by running "cat /proc/bus/input/devices" through ProcessUtils
 * and parsing the text. The output is split into blocks separated by blank lines, and each block
 * becomes an InputDevice filled from its "I:", "N:" and "H:" lines. Devices are then matched to
 * attached USB devices by vendor and product id and passed to a Callback. CameraDeviceCallback
 * narrows the list to devices that have an event handler and that CameraType recognises, sorted by
 * event name.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.telmelix.android.kiosk.camera.CameraType;
import com.telmelix.android.kiosk.ui.utils.PrintController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class InputDeviceUtils {

    public static void parse(final Context context, final Callback callback) {

        new ProcessUtils.Builder(true)
                .setOutputStreamCommand("cat /proc/bus/input/devices")
                .setCallback(new ProcessUtils.SimpleOnCommandComplete() {

                    @Override
                    public void onComplete(String n) {

                        if (TextUtils.isEmpty(n)) {
                            onError("Empty List");
                            return;
                        }

                        String[] split = n.split("\n");
                        if (split == null || split.length <= 0) {
                            onError("Incorrect Data");
                            return;
                        }

                        // Starts with one device and opens a new one at each blank line, so each
                        // block of output fills one InputDevice; consecutive blank lines leave
                        // devices with no fields set.
                        List<InputDevice> list = new ArrayList<>();
                        list.add(new InputDevice());
                        for (String line : split) {
                            if (TextUtils.isEmpty(line)) {
                                list.add(new InputDevice());
                            } else {
                                InputDevice inputDevice = list.get(list.size() - 1);
                                if (inputDevice == null) continue;
                                inputDevice.addLine(line);
                            }
                        }

                        if (callback != null) {
                            if (list.isEmpty()) {
                                onError("Empty List");
                                return;
                            }
                            // USB devices are re-keyed as "vendorId-productId" in decimal, e.g.
                            // vendor 1133 and product 2085 give "1133-2085"; when two devices
                            // share both ids, the later one replaces the earlier.
                            HashMap<String, UsbDevice> usbDevices = PrintController.getUsbDevices(context);
                            if (usbDevices != null && !usbDevices.isEmpty()) {
                                HashMap<String, UsbDevice> map = new HashMap<>(usbDevices.size());
                                for (String key : usbDevices.keySet()) {
                                    UsbDevice usbDevice = usbDevices.get(key);
                                    if (usbDevice == null) continue;
                                    int vendorId = usbDevice.getVendorId();
                                    int productId = usbDevice.getProductId();
                                    map.put(vendorId + "-" + productId, usbDevice);
                                }

                                for (InputDevice device : list) {
                                    if (device == null || device.id == null || TextUtils.isEmpty(device.id.vendor) || TextUtils.isEmpty(device.id.product))
                                        continue;

                                    // The kernel prints these ids as hex text; they are converted
                                    // with StringUtils.getHexToInt so that they can form the same
                                    // integer key as above.
                                    int vendorId = StringUtils.getHexToInt(device.id.vendor);
                                    int productId = StringUtils.getHexToInt(device.id.product);

                                    // Devices without a matching USB device keep usbDevice as
                                    // null.
                                    device.usbDevice = map.get(vendorId + "-" + productId);
                                }

                            }

                            // The list is delivered even when no USB devices are attached; in that
                            // case every usbDevice stays null.
                            callback.onComplete(list);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);

                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                }).build().execute();
    }

    /**
     * Returns the text after a single "=", or "" when the token has no "=" or more than one.
     * Example: "Vendor=046d" gives "046d", and "a=b=c" gives "".
     */
    private static String getValue(String n) {

        if (TextUtils.isEmpty(n)) return "";

        String[] split1 = n.split("=");

        if (split1 == null || split1.length != 2) return "";

        return split1[1];
    }

    public static class ID {
        private static final String IDENTITY = "I:";

        public String bus;
        public String vendor;
        public String product;
        public String version;

        public ID(final String line) {

            if (TextUtils.isEmpty(line) || !line.startsWith(IDENTITY)) return;

            // Skipping one character past the start of "I:" leaves ": Bus=0003 Vendor=..."; after
            // splitting on spaces, the leading ":" token matches no key and is ignored. Keys are
            // compared case-insensitively, and values keep their case.
            String[] split = line.substring(line.indexOf(IDENTITY) + 1).trim().split(" ");
            if (split == null || split.length < 1) return;

            for (String n : split) {
                if (n.toLowerCase().startsWith("bus=")) {
                    this.bus = InputDeviceUtils.getValue(n);
                } else if (n.toLowerCase().startsWith("vendor=")) {
                    this.vendor = InputDeviceUtils.getValue(n);
                } else if (n.toLowerCase().startsWith("product=")) {
                    this.product = InputDeviceUtils.getValue(n);
                } else if (n.toLowerCase().startsWith("version=")) {
                    this.version = InputDeviceUtils.getValue(n);
                }
            }
        }
    }

    public static class Name {

        private static final String IDENTITY = "N: Name=";

        public String name;

        public Name(final String line) {

            if (TextUtils.isEmpty(line) || !line.startsWith(IDENTITY)) return;

            // For N: Name="USB Camera", the value is the quoted text including its quotes; a name
            // that contains "=" yields "" because getValue then sees more than two parts.
            this.name = InputDeviceUtils.getValue(line.substring(line.indexOf(IDENTITY) + 1).trim());

            // Values of two characters or fewer, such as an empty pair of quotes, are kept as they
            // are.
            if (TextUtils.isEmpty(name) || name.length() <= 2) return;

            // strip the surrounding quotes
            this.name = this.name.substring(1, this.name.length() - 1);
        }
    }

    public static class Handlers {
        private static final String IDENTITY = "H: Handlers=";

        public String eventName;
        public ArrayList<String> handlers;

        public Handlers(final String line) {

            if (TextUtils.isEmpty(line) || !line.startsWith(IDENTITY)) return;

            handlers = new ArrayList<>();

            String value = line.substring(line.indexOf(IDENTITY) + 1).trim();

            // For "H: Handlers=kbd event3", handlers becomes ["kbd", "event3"]; eventName is the
            // last token that starts with "event".
            String[] split = InputDeviceUtils.getValue(value).split(" ");
            if (split == null || split.length <= 0) return;

            for (String n : split) {
                handlers.add(n);

                if (n.startsWith("event")) {
                    this.eventName = n;
                }
            }
        }
    }

    public static class InputDevice {

        public ID id;
        public Name name;
        public Handlers handlers;
        public UsbDevice usbDevice;

        /**
         * Lines other than I:, N: and H: are ignored, and a repeated prefix within one block
         * replaces the earlier value.
         */
        public void addLine(String line) {

            if (TextUtils.isEmpty(line)) return;

            if (line.startsWith(ID.IDENTITY)) {
                this.id = new ID(line);
            } else if (line.startsWith(Name.IDENTITY)) {
                this.name = new Name(line);
            } else if (line.startsWith(Handlers.IDENTITY)) {
                this.handlers = new Handlers(line);
            }
        }

        public boolean isCamera() {
            return getCameraType() != null;
        }

        /**
         * Returns null when the vendor or product id is missing; otherwise CameraType.getByIds
         * decides from the ids and the matched USB device, which may be null.
         */
        public CameraType getCameraType() {

            if (id == null || TextUtils.isEmpty(id.vendor) || TextUtils.isEmpty(id.product))
                return null;

            int vendorId = StringUtils.getHexToInt(id.vendor);
            int productId = StringUtils.getHexToInt(id.product);

            return CameraType.getByIds(vendorId, productId, usbDevice);
        }
    }

    public interface Callback {
        void onComplete(List<InputDevice> list);

        void onError(String msg);
    }

    public static abstract class CameraDeviceCallback implements Callback {

        /**
         * Keeps only devices that have an event handler name and are recognised as cameras, and
         * reports an error instead of delivering an empty array. The sort compares event names as
         * strings, so "event10" comes before "event2".
         */
        @Override
        public void onComplete(List<InputDevice> list) {
            if (list == null || list.isEmpty()) {
                onError("Empty List");
                return;
            }

            List<InputDevice> cameraList = new ArrayList<>();
            for (InputDevice d : list) {
                if (d == null || d.handlers == null || TextUtils.isEmpty(d.handlers.eventName))
                    continue;

                if (!d.isCamera()) continue;

                cameraList.add(d);
            }

            if (cameraList.isEmpty()) {
                onError("Empty Camera Device");
                return;
            }

            final InputDevice[] devices = new InputDevice[cameraList.size()];
            cameraList.toArray(devices);

            Arrays.sort(devices, new Comparator<InputDevice>() {
                @Override
                public int compare(InputDevice lhs, InputDevice rhs) {
                    return lhs.handlers.eventName.compareTo(rhs.handlers.eventName);
                }
            });

            onComplete(devices);
        }

        public abstract void onComplete(InputDevice[] devices);
    }


}
