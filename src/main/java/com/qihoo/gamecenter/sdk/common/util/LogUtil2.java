/*
 * Sends tagged messages to the Android log and, optionally, to a trace file on external storage.
 * Each public level method joins its arguments with formatArgs and logs them under module + tag
 * when that level's flag is on. When file logging is on, it also passes them to traceLog, which
 * forwards to writeTrace, the owner of the single shared output stream. Every flag starts false
 * and is only turned on, all together, by enableDebug, so nothing is logged until that call
 * succeeds.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.SdkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class LogUtil2 {
    public static final boolean debugFlag;
    private static boolean debugEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean fileLogEnabled = false;
    private static boolean infoEnabled = false;
    private static SparseArray levelNames = null;
    private static FileOutputStream traceStream = null;
    private static boolean verboseEnabled = false;
    private static boolean warnEnabled = false;

    static {
        // Copied once when the class loads, while debugEnabled is still false, so later calls to
        // enableDebug do not change it.
        debugFlag = debugEnabled;
        // Maps Log priority constants to the one-letter level written at the start of each trace
        // line.
        levelNames = new SparseArray();
        levelNames.put(Log.VERBOSE, "V");
        levelNames.put(Log.DEBUG, "D");
        levelNames.put(Log.INFO, "I");
        levelNames.put(Log.WARN, "W");
        levelNames.put(Log.ERROR, "E");
    }

    /**
     * Concatenates the arguments with no separator and writes null ones as the text null; an empty
     * array gives an empty string.
     */
    private static String formatArgs(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg == null) {
                sb.append("null");
            } else {
                sb.append(arg.toString());
            }
        }
        return sb.toString();
    }

    private static synchronized void writeTrace(int level, String tag, String message) {
        // The stream opens lazily in append mode, so earlier entries are kept, and only when
        // external storage is mounted; if opening fails, the message is dropped and the next call
        // tries again.
        if (traceStream == null && Environment.getExternalStorageState().equals("mounted")) {
            File file = new File(Environment.getExternalStorageDirectory(), "trace.txt");
            try {
                traceStream = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (traceStream != null) {
            try {
                Time time = new Time();
                time.setToNow();
                StringBuilder sb = new StringBuilder();
                // Each line holds an RFC 2445 style timestamp, the level letter, a slash, the tag,
                // a space, the message and a CRLF.
                sb.append(time.format2445()).append(" ").append((String) levelNames.get(level)).append("/").append(tag).append(" ").append(message).append("\r\n");
                traceStream.write(sb.toString().getBytes("UTF-8"));
                traceStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    traceStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                // A write failure closes and clears the stream, so the next message reopens the
                // file instead of writing to a broken stream.
                traceStream = null;
            }
        }
    }

    private static synchronized void traceLog(int level, String module, String tag, Object... args) {
        if (fileLogEnabled) {
            writeTrace(level, module + tag, formatArgs(args));
        }
    }

    public static void debug(String module, String tag, Object... args) {
        if (debugEnabled) {
            Log.d(module + tag, formatArgs(args));
        }
        if (fileLogEnabled) {
            // The message is already joined here, so traceLog receives a one-element array and
            // formatArgs passes it through unchanged.
            traceLog(Log.DEBUG, module, tag, formatArgs(args));
        }
    }

    public static void error(String module, String tag, Object... args) {
        if (errorEnabled) {
            Log.e(module + tag, formatArgs(args));
        }
        if (fileLogEnabled) {
            traceLog(Log.ERROR, module, tag, formatArgs(args));
        }
    }

    public static void info(String module, String tag, Object... args) {
        if (infoEnabled) {
            Log.i(module + tag, formatArgs(args));
        }
        if (fileLogEnabled) {
            traceLog(Log.INFO, module, tag, formatArgs(args));
        }
    }

    public static void warn(String module, String tag, Object... args) {
        if (warnEnabled) {
            Log.w(module + tag, formatArgs(args));
        }
        if (fileLogEnabled) {
            traceLog(Log.WARN, module, tag, formatArgs(args));
        }
    }

    // Turns on all logging when the channel carries a code stamped with the current month, day and hour.
    public static void enableDebug(Context context) {
        String channel = SdkInfo.getChannel(context);
        // The channel must be exactly 16 characters: a 10-character stamp made of qch_ plus
        // MMddHH, followed by six more characters.
        if (!TextUtils.isEmpty(channel) && channel.length() == 16) {
            StringBuilder sb = new StringBuilder();
            sb.append("qch_");
            Date date = new Date();
            // getMonth is zero-based, hence the +1; these Date getters read the device's local
            // time zone.
            int month = date.getMonth() + 1;
            int date2 = date.getDate();
            int hours = date.getHours();
            // Each field is padded to two digits, so month 3, day 5 and hour 9 build the stamp
            // qch_030509.
            if (month < 10) {
                sb.append("0").append(month);
            } else {
                sb.append(month);
            }
            if (date2 < 10) {
                sb.append("0").append(date2);
            } else {
                sb.append(date2);
            }
            if (hours < 10) {
                sb.append("0").append(hours);
            } else {
                sb.append(hours);
            }
            // The channel must begin with the stamp for the current hour. The MD5 of its last six
            // characters must also equal the SDK prefix followed by the fixed suffix. A channel is
            // therefore accepted only during the hour its stamp names.
            if (channel.startsWith(sb.toString()) && (SdkInfo.getSdkPrefix() + "3ef91f07e4cdd".toLowerCase()).equals(Md5Util.md5(channel.substring(10)))) {
                verboseEnabled = true;
                debugEnabled = true;
                infoEnabled = true;
                warnEnabled = true;
                errorEnabled = true;
                fileLogEnabled = true;
            }
        }
    }

    public static void init() {
    }
}
