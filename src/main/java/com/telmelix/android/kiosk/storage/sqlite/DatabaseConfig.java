/*
 * Name of the SQLite database file and the schema version number it is opened with.
 */
package com.telmelix.android.kiosk.storage.sqlite;

interface DatabaseConfig {
    // MARK: - Database Instance --------------------------------------------------------------------
    String DATABASE_NAME = "telmelix-kiosk.db";
    int DATABASE_VERSION = 58;
}
