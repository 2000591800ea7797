/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. The work of a printer task, run off the main thread.
 */
package net.posprinter.posprinterface;

public interface BackgroundInit {

    boolean doinbackground();
}
