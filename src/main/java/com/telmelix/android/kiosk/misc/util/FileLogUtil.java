/*
 * Queues timestamped log lines and appends them to log.txt, on a background thread, in the
 * directory chosen by init. log adds a line to the shared queue and starts a writer unless one is
 * already running. The writer snapshots the queued lines, appends them, then removes only that
 * many from the head, so lines added in the meantime stay queued for a later write.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;

import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class FileLogUtil {

    private static File dir;

    private FileLogUtil(){}

    public static void init(Context context, int id){
        dir = FileUtils.getDir(context, String.valueOf(id));
    }

    private static final Queue<String> pendingLogs = new LinkedList<>();

    public static void log(String tag, String msg){
        String log = TimeUtils.getCurrentTimeAsText(TimeUtils.Pattern.PATTERN_2) + " - " + tag + " - " + msg;
        synchronized (pendingLogs) {
            pendingLogs.add(log);
        }

        writeInFile();
    }

    /**
     * Set while a writer task is pending. A log call during that time only enqueues its line,
     * which this writer or one started by a later log call will write.
     */
    private static boolean isRunning;

    private static void writeInFile(){
        if(isRunning){
            return;
        }

        isRunning = true;
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(dir, "log.txt");
                    if(!file.exists()){
                        file.createNewFile();
                    }

                    // Opened in append mode so earlier log content is kept.
                    FileOutputStream os = new FileOutputStream(file, true);

                    String data = "";
                    int count = 0;
                    synchronized (pendingLogs) {
                        for(String m : pendingLogs){
                            data += m + "\n";
                            count++;
                        }
                    }

                    IOUtils.append(os, data);

                    synchronized (pendingLogs) {
                        for(int i = 0; i < count; i++){
                            pendingLogs.poll();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    isRunning = false;
                }
            }
        }, false);
    }

    /**
     * Drops any unwritten lines and clears the flag so the next log call starts a new writer.
     */
    public static void onDestroy() {
        synchronized (pendingLogs) {
            pendingLogs.clear();
        }
        isRunning = false;
    }
}
