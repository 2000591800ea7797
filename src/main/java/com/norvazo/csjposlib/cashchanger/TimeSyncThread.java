/*
 * Keeps a DepositDevice's status and clock in step from a background loop that runs while
 * device.running is true. Each pass holds connection.lock, so it cannot interleave with other code
 * that takes the same lock. It checks readiness, reads status, and calls pollTotals when the
 * status reports a change. Any failure calls recover() and marks a clock resync, which a later
 * pass performs before normal polling resumes. pause() runs outside the lock between passes.
 */
package com.norvazo.csjposlib.cashchanger;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeSyncThread extends Thread {
   private DepositDevice device;

   public TimeSyncThread(DepositDevice device) {
      this.device = device;
   }

   @Override
   public final void run() {
      byte[] status = new byte[1];
      boolean[] changed = new boolean[1];
      boolean resyncNeeded = false;
      // Set false after an exception, so the following pass skips the resync: that pass only
      // checks readiness, and the resync runs on the pass after it.
      boolean lastPassOk = true;

      while(this.device.running) {
         synchronized(this.device.connection.lock) {
            try {
               // After a failure, clear the line and set the device clock again.
               if (resyncNeeded && lastPassOk) {
                  this.device.connection.clear();
                  this.device.sendBytes(new byte[]{4, 4});
                  if (this.device.receiveStatus(status, changed) == 0) {
                     Date now = new Date();
                     SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                     // Local time is formatted to the second. resyncNeeded clears only when
                     // setClock returns 0, so a failed set is retried on the next pass.
                     if (this.device.setClock(format.format(now)) == 0) {
                        resyncNeeded = false;
                     }
                  }
               }

               boolean ready;
               if (this.device.isReady()) {
                  ready = true;
               } else {
                  this.device.recover();
                  resyncNeeded = true;
                  ready = false;
               }

               if (ready && !resyncNeeded) {
                  int result = this.device.receiveStatus(status, changed);
                  if (result == 0 && changed[0]) {
                     result = this.device.pollTotals();
                  }

                  if (result != 0) {
                     this.device.recover();
                     resyncNeeded = true;
                  }
               }

               lastPassOk = true;
            } catch (Exception e) {
               this.device.recover();
               resyncNeeded = true;
               lastPassOk = false;
            }
         }

         this.device.pause();
      }
   }
}
