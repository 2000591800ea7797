package com.telmelix.android.kiosk.misc.util;

import android.os.Looper;
import android.text.TextUtils;

import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs an external process through Runtime.exec, optionally feeding text to its stdin.
 */
public class ProcessUtils {
    private static final String TAG = "ProcessUtils";

    private static final boolean DEBUG = false;

    private ProcessUtils() {
    }

    /**
     * Create this through Builder. Fields are set once by build and not changed afterwards.
     */
    public static class Command {
        private String[] cmdArr;
        private String charset, osCmd;
        private OnCommandComplete callback;

        private Command() {
            //Force to Use Builder
        }

        public void execute() {
            LogUtils.sysLog(DEBUG, TAG, "Command.start" +
                    " cmdArr = [" + cmdArr + "]," +
                    " osCmd = [" + osCmd + "]," +
                    " charset = [" + charset + "]," +
                    " callback = [" + callback + "]");

            // waitFor blocks, so a call from the UI thread moves to a background thread. Callbacks
            // then run on whichever thread executed, never guaranteed to be the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                //We are running on UI Thread
                //Run on Background Thread
                ViewUtils.runOnBgThread(new Runnable() {
                    @Override
                    public void run() {
                        startExecution();
                    }
                });
                return;
            }
            startExecution();
        }

        /**
         * Any failure, including exec without a command array, ends in onError rather than
         * propagating.
         */
        private void startExecution() {
            try {
                //Get Process
                Process process = Runtime.getRuntime().exec(cmdArr);
                // stdout and stderr are read while the process runs, so output larger than a pipe
                // buffer cannot block it before it exits.
                ReadOutput stdout = new ReadOutput(process.getInputStream());
                ReadOutput stderr = new ReadOutput(process.getErrorStream());
                //If there is any Input
                if (!TextUtils.isEmpty(osCmd)) {
                    // osCmd is sent to the process's stdin, encoded with the builder charset.
                    OutputStream outputStream = process.getOutputStream();

                    //Write Data
                    outputStream.write(osCmd.getBytes(charset));
                    outputStream.flush();
                    // Closing stdin signals end of input. A shell such as su can then finish, and
                    // waitFor returns.
                    outputStream.close();
                }
                //Wait for Complete
                process.waitFor();

                //Process Completed
                onComplete(new FinishedProcess(process, stdout.get(), stderr.get()));

            } catch (Exception error) {
                onError(error);
            }
        }

        /**
         * The process has already exited; its stdout and stderr were read while it ran and are
         * handed over from memory. It is destroyed, closing its streams, once the callback returns.
         */
        private void onComplete(Process process) {
            LogUtils.sysLog(DEBUG, TAG, "Command.onComplete process = " + process);
            if (callback != null)
                callback.onComplete(process);
            process.destroy();
        }

        private void onError(Exception error) {
            LogUtils.sysLog(DEBUG, TAG, "Command.onError e = " + error + "," +
                    " e.getMessage() = " + error.getMessage());
            error.printStackTrace();
            if (callback != null)
                callback.onError(error.getMessage());
        }
    }

    /**
     * Reads a stream to its end on a background thread; get waits for the end.
     */
    private static class ReadOutput implements Runnable {
        private final InputStream inputStream;
        private final Thread thread;
        private byte[] data = new byte[0];

        ReadOutput(InputStream inputStream) {
            this.inputStream = inputStream;
            thread = ViewUtils.runOnBgThread(this);
        }

        @Override
        public void run() {
            try {
                data = IOUtils.readStream(inputStream);
            } catch (IOException e) {
                // a read error leaves the output empty
            }
        }

        InputStream get() throws InterruptedException {
            thread.join();
            return new ByteArrayInputStream(data);
        }
    }

    /**
     * The exited process, with the stdout and stderr that were read while it ran.
     */
    private static class FinishedProcess extends Process {
        private final Process process;
        private final InputStream inputStream, errorStream;

        FinishedProcess(Process process, InputStream inputStream, InputStream errorStream) {
            this.process = process;
            this.inputStream = inputStream;
            this.errorStream = errorStream;
        }

        @Override
        public OutputStream getOutputStream() {
            return process.getOutputStream();
        }

        @Override
        public InputStream getInputStream() {
            return inputStream;
        }

        @Override
        public InputStream getErrorStream() {
            return errorStream;
        }

        @Override
        public int waitFor() throws InterruptedException {
            return process.waitFor();
        }

        @Override
        public int exitValue() {
            return process.exitValue();
        }

        @Override
        public void destroy() {
            process.destroy();
        }
    }

    public static class Builder {
        private String[] cmdArr;
        private String charset, osCmd;
        private OnCommandComplete callback;

        public Builder() {
            this(false);
        }

        /**
         * isSU presets the command to su, and a later setCommandArr replaces it. The charset
         * defaults to UTF-8.
         */
        public Builder(boolean isSU) {
            setCharset("UTF-8");
            //Set Su
            if (isSU) {
                setCommandArr(new String[]{"su"});
            }
        }

        /*
         *
         * @param cmdArr String[] passed to Runtime.getRuntime().exec(cmdArr)
         *
         * @return Builder
         */
        public Builder setCommandArr(String[] cmdArr) {
            this.cmdArr = cmdArr;
            return this;
        }

        /*
         *
         * @param osCmd Command written to the process output stream

         * @return Builder
         */
        public Builder setOutputStreamCommand(String osCmd) {
            this.osCmd = osCmd;
            return this;
        }

        /*
         *
         * @param charset String ("UTF-8"}

         * @return Builder
         */
        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        /*
         *
         * @param callback OnCommandComplete
         *                 It's getting triggered once command call is completed
         *                 We can get process and error over here
         *
         * @return Builder
         */
        public Builder setCallback(OnCommandComplete callback) {
            this.callback = callback;
            return this;
        }

        /*
         * Use {@link Command#execute()} to execute the command/commands
         * @return Command
         */
        public Command build() {
            // Values are copied, so changing the Builder afterwards does not affect this Command.
            Command command = new Command();
            command.cmdArr = cmdArr;
            command.osCmd = osCmd;
            command.charset = charset;
            command.callback = callback;
            return command;
        }
    }

    public interface OnCommandComplete {
        public void onComplete(Process process);

        public void onError(String error);
    }

    /**
     * Reads the finished process's stdout into a String for onComplete(String).
     */
    public abstract static class SimpleOnCommandComplete implements OnCommandComplete {

        public abstract void onComplete(final String response);

        @Override
        public void onComplete(Process process) {
            if (process == null) {
                onError("Process = NULL");
                return;
            }
            InputStream inputStream = process.getInputStream();

            if (inputStream == null) {
                onError("InputStream = NULL");
                return;
            }

            try {
                //Get All Data
                byte[] inputData = IOUtils.readStream(inputStream);
                String inputDataStr = "";

                if (inputData != null && inputData.length >= 1) {
                    // Decoding uses the platform default charset, not the Builder charset. Empty
                    // output yields "".
                    inputDataStr = new String(inputData, 0, inputData.length);
                }

                LogUtils.sysLog(DEBUG, TAG, "SimpleOnCommandComplete.onComplete result = " + inputDataStr);

                onComplete(inputDataStr);
            } catch (IOException e) {
                // An IOException is only logged, and neither onComplete(String) nor onError is
                // called.
                LogUtils.sysLog(DEBUG, TAG, "IOException-e.getMessage() = " + e.getMessage());
            }
        }

        @Override
        public void onError(String error) {
            // The default only logs. Override it to react to failures.
            LogUtils.sysLog(DEBUG, TAG, "SimpleOnCommandComplete.onError error = " + error);
        }
    }
}
