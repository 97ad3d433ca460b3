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
        debugFlag = debugEnabled;
        levelNames = new SparseArray();
        levelNames.put(2, "V");
        levelNames.put(3, "D");
        levelNames.put(4, "I");
        levelNames.put(5, "W");
        levelNames.put(6, "E");
    }

    private static String formatArgs(Object[] objArr) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objArr) {
            if (obj == null) {
                sb.append("null");
            } else {
                sb.append(obj.toString());
            }
        }
        return sb.toString();
    }

    private static synchronized void writeTrace(int i, String str, String str2) {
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
                sb.append(time.format2445()).append(" ").append((String) levelNames.get(i)).append("/").append(str).append(" ").append(str2).append("\r\n");
                traceStream.write(sb.toString().getBytes("UTF-8"));
                traceStream.flush();
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    traceStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                traceStream = null;
            }
        }
    }

    private static synchronized void traceLog(int i, String str, String str2, Object... objArr) {
        if (fileLogEnabled) {
            writeTrace(i, str + str2, formatArgs(objArr));
        }
    }

    public static void debug(String str, String str2, Object... objArr) {
        if (debugEnabled) {
            Log.d(str + str2, formatArgs(objArr));
        }
        if (fileLogEnabled) {
            traceLog(3, str, str2, formatArgs(objArr));
        }
    }

    public static void error(String str, String str2, Object... objArr) {
        if (errorEnabled) {
            Log.e(str + str2, formatArgs(objArr));
        }
        if (fileLogEnabled) {
            traceLog(6, str, str2, formatArgs(objArr));
        }
    }

    public static void info(String str, String str2, Object... objArr) {
        if (infoEnabled) {
            Log.i(str + str2, formatArgs(objArr));
        }
        if (fileLogEnabled) {
            traceLog(4, str, str2, formatArgs(objArr));
        }
    }

    public static void warn(String str, String str2, Object... objArr) {
        if (warnEnabled) {
            Log.w(str + str2, formatArgs(objArr));
        }
        if (fileLogEnabled) {
            traceLog(5, str, str2, formatArgs(objArr));
        }
    }

    // Turns on all logging when the channel carries a code stamped with the current month, day and hour.
    public static void enableDebug(Context context) {
        String channel = SdkInfo.getChannel(context);
        if (!TextUtils.isEmpty(channel) && channel.length() == 16) {
            StringBuilder sb = new StringBuilder();
            sb.append("qch_");
            Date date = new Date();
            int month = date.getMonth() + 1;
            int date2 = date.getDate();
            int hours = date.getHours();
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
