/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. Result of a printer task, reported on the main thread.
 */
package net.posprinter.posprinterface;

public interface UiExecute {

    void onsucess();

    void onfailed();
}
