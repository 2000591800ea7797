/*
 * Same polling loop, driven by a DepositDevice: every 200 ms while statusRunning is true, takeData
 * fills data[0] and a positive count is delivered to statusListener.onDataEvent. Errors are logged
 * and do not stop the loop.
 */
package com.norvazo.csjposlib.cashchanger;

import android.util.Log;

final class DataEventThread extends Thread {
   private DepositDevice device;

   public DataEventThread(DepositDevice device) {
      this.device = device;
   }

   @Override
   public final void run() {
      while(this.device.statusRunning) {
         try {
            String[] data = new String[]{""};
            int count = this.device.takeData(data);
            if (count > 0 && this.device.statusListener != null) {
               this.device.statusListener.onDataEvent(count, data[0]);
            }
         } catch (Exception e) {
            Log.e("Event", e.toString());
         }

         try {
            if (this.device.statusRunning) {
               Thread.sleep(200L);
            }
         } catch (Exception e) {
         }
      }

   }
}
