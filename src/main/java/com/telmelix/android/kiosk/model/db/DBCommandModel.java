/*
 * Holds one command row (id, command name, status text and config) and maps the stored status text
 * to the STATUS enum.
 */
package com.telmelix.android.kiosk.model.db;

public class DBCommandModel {

    public int id;
    public String cmd;
    public String status;
    public String config;

    public DBCommandModel() {
    }

    public DBCommandModel(int id, String cmd, String status, String config) {
        this.id = id;
        this.cmd = cmd;
        this.status = status;
        this.config = config;
    }

    @Override
    public String toString() {
        return "DBCommandModel{" +
                "id=" + id +
                ", cmd='" + cmd + '\'' +
                ", status='" + status + '\'' +
                ", config='" + config + '\'' +
                '}';
    }

    /**
     * Each constant carries the exact text stored in status; FAILED is stored as "fail", not
     * "failed".
     */
    public enum STATUS {
        RECEIVED("received"),
        EXECUTED("executed"),
        FAILED("fail"),
        SUCCESS("success"),
        NA("na");

        public String status;

        STATUS(String _status) {
            this.status = _status;
        }

        /**
         * Searches the constants one by one with an exact, case-sensitive match. Null, unknown or
         * differently cased text such as "Success" returns NA, and so does "na" itself.
         */
        public static STATUS getStatus(String _status) {
            STATUS all[] = STATUS.values();

            if (all != null && all.length > 0) {
                for (STATUS a : all) {
                    if (a.status.equals(_status)) {
                        return a;
                    }
                }
            }

            return STATUS.NA;
        }
    }
}
