/*
 * Pairs a Context with a running flag that is set on construction and cleared by onDestroy.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Context;

public class DialogContextWrapper {

  public Context context;
  private boolean isRunning = false;

  DialogContextWrapper(Context context) {
    this.context = context;
    isRunning = true;
  }

  public boolean isRunning() {
    return this.isRunning;
  }

  public void onDestroy() {
    isRunning = false;
  }
}
