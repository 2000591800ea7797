/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. Runs a BackgroundInit off the main thread and reports
 * onsucess / onfailed on the main thread.
 */
package net.posprinter.asynncTask;

import android.os.AsyncTask;

import net.posprinter.posprinterface.BackgroundInit;
import net.posprinter.posprinterface.UiExecute;

public class PosAsynncTask extends AsyncTask<Void, Void, Boolean> {
    private final UiExecute uiExecute;
    private final BackgroundInit backgroundInit;

    public PosAsynncTask(UiExecute uiExecute, BackgroundInit backgroundInit) {
        this.uiExecute = uiExecute;
        this.backgroundInit = backgroundInit;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return backgroundInit.doinbackground();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (uiExecute == null) return;
        if (result != null && result) {
            uiExecute.onsucess();
        } else {
            uiExecute.onfailed();
        }
    }
}
