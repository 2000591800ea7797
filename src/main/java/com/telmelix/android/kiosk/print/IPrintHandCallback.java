/*
 * Callbacks reporting a page-based print job's stages, page progress and final result, plus a
 * needCancel poll.
 */
package com.telmelix.android.kiosk.print;

import com.torrofen.intentapi.Result;

public interface IPrintHandCallback {
    boolean needCancel();

    void start();

    void finishingPrintJob();

    void sendingPage(final int toPage, final int totalPage);

    void finish(final Result result, final int page);

    void preparePage(final int page);

    void startingPrintJob();
}
