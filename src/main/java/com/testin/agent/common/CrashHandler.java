/*
 * Reports uncaught exceptions to a remote collector and then passes them to the previously
 * installed default handler. init must be called first, since it supplies the context used for the
 * network check and the report, and captures the handler to delegate to. When the network is up, a
 * JSON report of device, network and crash details is sent on a separate thread, and the crashing
 * thread waits for it before delegating. Once the crashed flag is set, a later uncaught exception
 * kills the process instead of reporting again.
 */
package com.testin.agent.common;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.base.AgentConfig;
import com.testin.agent.entry.CrashInfo;
import com.testin.agent.utils.NetworkUtils;
import com.testin.agent.utils.SystemUtils;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler sInstance;
    /**
     * Captured in init; the handler each reported or unreported exception is passed on to.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private HttpSender crashReporter;
    private Context mContext;
    // set once a report has been handled; the next uncaught exception kills the process
    private boolean crashed = false;

    private CrashHandler() {
        if (crashReporter == null) {
            crashReporter = new HttpSender();
        }
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public final void init(Context context) {
        this.mContext = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public final void uncaughtException(Thread thread, Throwable ex) {
        if (crashed) {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        } else {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                final String crashMsg = buildCrashReport(mContext, ex);
                final CrashHandler crashHandler = this;
                // The upload runs on its own thread and this thread blocks on join, so the default
                // handler runs only after the send attempt has finished.
                Thread uploader = new Thread(new Runnable() {
                    public final void run() {
                        try {
                            String url = buildUrl("/cpi/crash");
                            // crashed is set only when send returns a non-null result or throws; a
                            // null result leaves it false.
                            if (crashHandler.crashReporter.send(url, crashMsg, "submit") != null) {
                                crashHandler.crashed = true;
                            }
                        } catch (Exception e) {
                            crashHandler.crashed = true;
                            e.printStackTrace();
                        }
                    }
                });
                uploader.start();
                try {
                    // join also makes the uploader's write to crashed visible to this thread.
                    uploader.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt status; the default handler is still called below.
                    Thread.currentThread().interrupt();
                }
                // Runs after the upload thread has finished.
                this.defaultHandler.uncaughtException(thread, ex);
            } else {
                // Without a network no report is built or sent.
                this.defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Assembles the report: a CrashInfo with context, stack trace, system info, extras and
     * timestamp, nested under "data" beside the device and network JSON from AgentConfig. On a
     * JSONException the trace is printed and the keys already put are returned.
     */
    private String buildCrashReport(Context context, Throwable ex) {
        JSONObject jsonObj = new JSONObject();
        CrashInfo crashInfo = new CrashInfo();
        crashInfo.setContextInfo(SystemUtils.collectContextInfo(context));
        crashInfo.setStackTrace(stackTraceToString(ex));
        crashInfo.setSystemInfo(SystemUtils.collectSystemInfo());
        crashInfo.setExtras(buildExtraInfo());
        // Seconds since the epoch as a string, e.g. 1234567 ms becomes "1234".
        crashInfo.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
        try {
            jsonObj.put("pro", "1.1");
            jsonObj.put("dei", AgentConfig.getInstance().getDeviceInfo().toJson());
            jsonObj.put("mach", null);
            jsonObj.put("nwt", AgentConfig.getInstance().getNetworkInfo().toJson());
            jsonObj.put("data", crashInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Captures the full printed trace of ex, including any causes printStackTrace writes, as one
     * string.
     */
    private static String stackTraceToString(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter before it is read.
        printWriter.close();
        return writer.toString();
    }

    /**
     * Prefixes subUrl with a fixed HTTPS base on port 443, so "/cpi/crash" yields that base
     * followed by the path.
     */
    private static String buildUrl(String subUrl) {
        AgentConfig.getInstance();
        String protocol = "https://";
        return new StringBuilder(String.valueOf(protocol)).append("apm-collector.qtestin.com:443").append(subUrl)
                .toString();
    }

    /**
     * Wraps the user info from AgentConfig under "une" in a one-element array; on a JSONException
     * the array is returned as built so far.
     */
    private static JSONArray buildExtraInfo() {
        JSONArray jsonArr = null;
        try {
            jsonArr = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("une", AgentConfig.getInstance().userInfo);
            jsonArr.put(jsonObj);
            return jsonArr;
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonArr;
        }
    }
}
