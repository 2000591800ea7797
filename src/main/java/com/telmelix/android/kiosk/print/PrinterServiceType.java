/*
 * Lists the printer backends the kiosk knows, each with a lowercase key, a printer name, USB
 * vendor and product ids and a thermal flag, and offers static lookups by key, by USB id pair and
 * by print mode. A constant built with one argument uses its key as printer name, -1 for both ids
 * and is not thermal, so the id lookup never returns it. Each lookup falls back to a
 * caller-supplied default rather than throwing.
 */
package com.telmelix.android.kiosk.print;

import android.text.TextUtils;

import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.ArrayList;
import java.util.List;

public enum PrinterServiceType {
    PRINT_HAND("printhand"),
    SAM4S_THERMAL_PRINTER("sam4s", "Gcube-102", 7306, 14885, true),
    CITIZEN_THERMAL_PRINTER("citizen", "CT-S310II", 7568, 8288, true),
    THINK_PC("think_pc", "260IV UE", 8137, 8214, true),
    THINK_PC2("think_pc_2", "260IV UE", 1155, 22339, true),
    CSN_THERMAL_PRINTER("csn_printer", "CSN-Printer", 4070, 33054, true),
    QUICK_PRINTER("quick_printer", "Quick Printer - TC3680B-UP", 19267, 14384, true),
    EPSON_PRINTER("epson_printer", "Epson Printer - M374A1", 1208, 3634, true),
    IMIN_THERMAL_PRINTER("imin_80_printer", "iMin_80_Printer", 1305, 8211, true),
    BLU_PRINTS_LABEL("blu_prints_label", "BTprinter", 1046, 20497, true),
    NONE("none");

    /**
     * Lowercase key matched by getByName; getName returns it, e.g. "sam4s", while the enum's own
     * name() still returns "SAM4S_THERMAL_PRINTER".
     */
    public final String name;
    private final String printerName;
    private final int vendorId;
    private final int productId;
    private final boolean thermal;

    PrinterServiceType(String value) {
        this(value, value, -1, -1, false);
    }

    PrinterServiceType(String name, String printerName, int vendorId, int productId, boolean thermal) {
        this.name = name;
        this.printerName = printerName;
        this.vendorId = vendorId;
        this.productId = productId;
        this.thermal = thermal;
    }

    public String getName() {
        return name;
    }

    public String getPrinterName() {
        return printerName;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isThermal() {
        return thermal;
    }

    /**
     * Matches the key case-insensitively, so "SAM4S" returns SAM4S_THERMAL_PRINTER; a null, empty
     * or unknown name returns defaultPrinterService, which may itself be null.
     */
    public static PrinterServiceType getByName(String name, PrinterServiceType defaultPrinterService) {
        if (!TextUtils.isEmpty(name)) {
            PrinterServiceType[] values = values();
            if (values != null) {
                for (PrinterServiceType service : values) {
                    if (service != null && name.equalsIgnoreCase(service.name)) {
                        return service;
                    }
                }
            }
        }

        return defaultPrinterService;
    }

    /**
     * Both ids must match one constant, e.g. 7306 and 14885 return SAM4S_THERMAL_PRINTER; -1 in
     * either id returns defaultType at once. THINK_PC and THINK_PC2 share a printer name and
     * differ only by ids here.
     */
    public static PrinterServiceType getByVendorIdAndProductId(int vendorId, int productId, PrinterServiceType defaultType) {
        if (vendorId != -1 && productId != -1) {
            PrinterServiceType[] values = values();
            if (values != null) {
                for (PrinterServiceType type : values) {
                    if (type != null && vendorId == type.vendorId && productId == type.productId) {
                        return type;
                    }
                }
            }
        }
        return defaultType;
    }

    /**
     * Returns null for NA. AUTO returns all eleven constants including NONE, THERMAL the nine with
     * thermal set, PRINTHAND only PRINT_HAND, and any other mode an empty list.
     */
    public static List<PrinterServiceType> getByMode(PrintData.PrinterMode mode) {
        if (mode == PrintData.PrinterMode.NA)  return null;

        List<PrinterServiceType> listPrinter = null;
        PrinterServiceType[] values = values();
        if (values != null) {
            int size = values.length;
            if (size > 0) {
                listPrinter = new ArrayList<>(size);

                for (PrinterServiceType serviceType : values) {
                    if (serviceType != null) {
                        switch (mode) {
                            case AUTO: listPrinter.add(serviceType); break;

                            case THERMAL: if (serviceType.thermal) { listPrinter.add(serviceType); } break;

                            case PRINTHAND: if (serviceType == PRINT_HAND) { listPrinter.add(serviceType); } break;

                            default: break;
                        }
                    }
                }
            }
        }
        return listPrinter;
    }
}
