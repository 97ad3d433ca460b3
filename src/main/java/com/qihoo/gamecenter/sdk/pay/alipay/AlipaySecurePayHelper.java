/*
 * Detects whether the payment client package is on the device and, when it is missing, fetches an
 * update address, downloads and signature-checks an installer archive, then offers it for
 * installation. checkAndInstall is the entry point: it picks external storage or a private
 * directory, then starts AlipayApkInstallTask on a background thread and a ProtectedThread
 * watchdog. The task's prepareApk calls getUpdateUrl, downloadApk and isSignatureValid. Its
 * onPostExecute shows the confirm or failure dialog and stops the watchdog. The watchdog posts to
 * timeoutHandler, which sets the static timedOut flag, cancels the task and may show the failure
 * dialog.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.StorageUtil;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝安全支付服务的检测、下载与安装辅助类。
 */
public final class AlipaySecurePayHelper {

    /**
     * Result of the latest check in checkAndInstall; read later by the timeout handler and by
     * prepareApk on the background thread to choose between deleting the cached archive and
     * fetching a new one.
     */
    private boolean alipayInstalled = false;

    /**
     * Static, so a timeout seen by one helper affects every later helper in the process; only the
     * timeout handler writes it, and nothing in this class sets it back to false.
     */
    private static boolean timedOut = false;

    /**
     * Watchdog for the current install task; replaced on each startInstallTask and cleared by
     * stopProtectThread.
     */
    private ProtectedThread protectThread = null;

    /**
     * Current background task; the watchdog polls its start time, and the timeout handler cancels
     * and clears it.
     */
    private AlipayApkInstallTask installTask = null;

    private Context context = null;

    private PaymentManager.PayCallback callback = null;

    /**
     * Built with the no-argument Handler constructor, so messages sent from the watchdog thread
     * are handled on the Looper of the thread that created this helper, where showing a dialog is
     * allowed.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper",
                    "<<<< show ANR dialog >>>>");
            timedOut = true;
            LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper",
                    "stop AlipayApkInstallTask : ", (installTask == null));
            // A cancelled AsyncTask does not run onPostExecute, so the watchdog is not stopped
            // there; it has already ended its own loop before posting this message.
            if (installTask != null) {
                installTask.cancel(true);
                installTask = null;
            }
            // The failure dialog appears only when the check found no client; when it was already
            // installed the timeout stays silent.
            if (!alipayInstalled) {
                showInstallFailedDialog(context);
            }
        }
    };

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param callback
     *            支付结果回调
     */
    public AlipaySecurePayHelper(Context context, PaymentManager.PayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns the archive's package info only when the archive parses and its signing certificate
     * matches the expected hash; an unparsable archive already gives null, and a mismatched one is
     * turned into null.
     */
    public static PackageInfo getVerifiedPackageInfo(Context context,
            String apkfile) {
        final PackageInfo result = context.getPackageManager()
                .getPackageArchiveInfo(apkfile,
                        PackageManager.GET_META_DATA);
        //只需验证签名
        if (result == null || isSignatureValid(apkfile)) {
            return result;
        }
        return null;
    }

    /**
     * 检测更新
     * 
     * @return 返回信息
     */
    private JSONObject requestUpdate(String version) {
        // Builds {"action":"update","data":{"platform":"android","version":...,"partner":""}} and
        // posts it; returns null when building the JSON or the post fails.
        JSONObject result = null;
        try {
            JSONObject data = new JSONObject();
            data.put("action", "update");

            JSONObject payload = new JSONObject();
            payload.put("platform", "android");
            // With no known local version, because there is no valid cached archive, the fixed
            // default version string is reported instead.
            payload.put("version", TextUtils.isEmpty(version) ? "5.0.8" : version);
            payload.put("partner", "");

            data.put("data", payload);
            result = postRequest(data.toString());
        } catch (JSONException e) {
            LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper",
                    e.toString());
        }
        return result;
    }

    /**
     * Sends the JSON text as the single form field requestData, UTF-8 encoded, and parses the
     * reply as JSON.
     */
    private JSONObject postRequest(final String value) {
        HttpExecutor httpAgent = HttpExecutor.create(context);
        JSONObject result = null;
        // Synchronizing on the helper lets only one update request from this instance run at a
        // time.
        synchronized (this) {
            try {
                List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                final BasicNameValuePair data = new BasicNameValuePair(
                        "requestData", value);
                nvps.add(data);
                final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
                        HTTP.UTF_8);
                String content = httpAgent.postEntity(
                        "https://msp.alipay.com/x.htm", entity);
                LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper",
                        "sendRequest --> ", content);
                // A reply that is not valid JSON ends in the catch below, like any network error,
                // and yields null.
                result = new JSONObject(content);
            } catch (Exception e) {
                LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper",
                        e.toString());
                result = null;
            }
        }
        return result;
    }

    /**
     * 检查是否安装支付宝。
     * 
     * @return true 安装，则返回true，false表示没有安装。
     */
    private boolean isAlipayInstalled() {
        // Looks up the client package by name; a NameNotFoundException means it is not installed
        // and yields false.
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo info = packageManager.getPackageInfo(
                    "com.alipay.android.app", 0);
            return (info != null)
                    && "com.alipay.android.app"
                            .equalsIgnoreCase(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.warn("PayModule.", "QiHooPayMobileSecurePayHelper",
                    e.toString());
            return false;
        }
    }

    /**
     * 向服务器查询更新，获取新安装包的下载地址。 <p/>
     * 
     * @return 需要更新时返回下载地址，否则返回null。
     */
    public final String getUpdateUrl(PackageInfo localPackage) {
        // Returns updateUrl only when the reply has a content object whose needUpdate is true; a
        // missing updateUrl makes getString throw, which is logged and yields null, as does a
        // failed request.
        String url = null;        
        try {
            JSONObject info = requestUpdate((localPackage != null) ? localPackage.versionName
                    : null);
            if (info != null) {
                JSONObject content = info.optJSONObject("content");
                if (content != null && content.optBoolean("needUpdate")) {
                    url = content.getString("updateUrl");
                }
            }
        } catch (Exception e) {
            LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper", e.toString());
        }
        return url;
    }

    /**
     * 处理接收的数据
     * 
     * @param url
     *            请求地址
     * @return 内容
     */
    public final String transformData(String url) {
        // Delegates to the shared HttpAgentImpl instance and returns its downloaded content as
        // text.
        return HttpAgentImpl.getInstance(context).download(url);
    }

    /**
     * 显示安装失败的对话框。
     * 
     * @param context
     *            上下文
     */
    public final void showInstallFailedDialog(final Context context) {
        // The single button only closes the dialog; the payment result is reported at once, before
        // the user reacts.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("安装失败");
        builder.setMessage("安装支付宝安全支付服务失败。\n\n请手动安装。");
        builder.setPositiveButton(PaymentStrings.getString(PaymentStrings.StringKey.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    }
                });
        builder.show();
        // The order is reported as failed right away, so the caller must start a new payment after
        // installation.
        callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "", "请安装支付宝后，重新支付~");
    }

    /**
     * 显示安装支付宝的对话框。
     * 
     * @param context
     *            上下文
     * @param apkPath
     *            支付宝client 存储路径
     */
    public final void showInstallConfirmDialog(final Context context,
            final String apkPath) {
        // Shows the install prompt for a verified archive and, like the failure dialog, reports
        // ORDER_FAILURE immediately, whatever button is chosen later.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PaymentStrings
                .getString(PaymentStrings.StringKey.install_hint));
        builder.setMessage(PaymentStrings
                .getString(PaymentStrings.StringKey.alipay_install_hint));
        builder.setPositiveButton(
                PaymentStrings.getString(PaymentStrings.StringKey.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The signature is checked again at click time because the file may have
                        // changed after prepareApk verified it; a mismatching file is deleted and
                        // the dialog closes with no further message.
                        if (!isSignatureValid(apkPath)) {
                            new File(apkPath).delete();
                            return;
                        }
                        // NEW_TASK is set because the given context may not be an Activity; the
                        // file URI plus the package-archive MIME type routes the intent to the
                        // system installer.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse("file://" + apkPath),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper",
                                "showInstallConfirmDialog: apkPath=",apkPath);
                    }
                });
        builder.setNegativeButton(
                PaymentStrings.getString(PaymentStrings.StringKey.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭
                    }
                });
        builder.show();
        callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "", "请安装支付宝后，重新支付~");
    }

    /**
     * 检测远程版本，并安装本地安装包。
     * 
     * @return 支付宝是否已安装
     */
    public final boolean checkAndInstall() {
        // 检查安全支付服务是否安装
        alipayInstalled = isAlipayInstalled();
        // Progress is shown only when the client is missing, because only then does a download
        // follow.
        if (!alipayInstalled) { // 如果支付宝没有安装
            //显示检查版本的ANR保护
            callback.onProgress(false, PaymentStrings.getString(PaymentStrings.StringKey.checking_safty_pay_ver));
        }

        // 检查SD卡是否插入。
        final boolean haveSDCARD = StorageUtil.isExternalStorageMounted();
        LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper",
                "haveSDCARD = ", haveSDCARD);
        String packagePath = null;
        // External storage is used only when it is mounted and has more than 1 MiB free; otherwise
        // packagePath stays null and prepareApk falls back to a private app directory.
        if (haveSDCARD) {
            final String baseDir = Environment.getExternalStorageDirectory().getPath();
            long availableBytes = getAvailaleSpace(baseDir);
            LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper",
                    "availableBytes = ", availableBytes);
            // 判断可用空间大于1MB
            if (availableBytes > 1 * 1024 * 1024) {// 能够下载到SD卡
                // Example: 300 free blocks of 4096 bytes give 1,228,800 bytes, above 1,048,576, so
                // the archive is stored on external storage.
                packagePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();// 拷贝到SD卡
            }
        }

        //启动安装流程
        if (!alipayInstalled) {// 如果支付宝没有安装
            //如果超时了，而且没有sd卡，那么就直接弹出安装失败的dialog
            if (timedOut && TextUtils.isEmpty(packagePath)) {
                // After an earlier timeout with no external storage, no new attempt is made and
                // the user is told to install manually.
                showInstallFailedDialog(context);
            } else {
                //如果没有超时，或者有sd卡，则开始安装
                startInstallTask(packagePath);
            }
        } else if (!timedOut) {//如果安装了，而且没有超时，则开始安装
            // With the client already installed the task still runs, but prepareApk only deletes
            // any cached archive and returns null, so no dialog appears; after a timeout even that
            // cleanup is skipped.
            startInstallTask(packagePath);
        }

        return alipayInstalled;
    }

    /**
     * 下载支付宝安装包。
     * 
     * @param url
     *            下载地址
     * @param fileName
     *            下载文件名称
     * @return true 下载成功
     */
    public final boolean downloadApk(String url, String fileName) {
        // Downloads to fileName and counts as success only when the returned text is JSON with
        // error_code 0 and content equal to "success" ignoring case; a missing error_code,
        // unparsable text or any exception gives false.
        String content = "";
        try {
            HttpExecutor httpAgent = HttpExecutor.create(context);
            content = httpAgent.downloadFile(url, fileName);
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                if (json.getInt("error_code") == 0) {
                    int errno = -1;
                    String value = json.optString("content");
                    errno = TextUtils.isEmpty(content)
                            || !"success".equalsIgnoreCase(value) ? -1
                            : 0;
                    if (errno == 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper", e.toString());
        }
        return false;
    }

    /**
     * 停止安全线程
     */
    private void stopProtectThread() {
        // Only flags the thread to stop; the thread sees the flag on its next loop pass, within
        // about 100 ms.
        LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper", "stop Protected Thread : ",
                protectThread == null);
        if (protectThread != null) {
            protectThread.requestStop();
            protectThread = null;
        }
    }

    /**
     * 启动安装任务，并启动工作线程监控
     * 
     * @param packagePath
     *            APK存储路径
     */
    private void startInstallTask(final String packagePath) {
        // 开始安全线程
        stopProtectThread();
        // stopProtectThread always leaves the field null, so a new thread is built each time,
        // since a Thread object cannot be started twice.
        if (protectThread == null) {
            protectThread = new ProtectedThread();
        }
        protectThread.start();
        LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper", "start Protected Thread ");
        // install alipay if necessary
        if (installTask == null) {
            installTask = new AlipayApkInstallTask();
        }
        // The path may be null; prepareApk then chooses a private directory.
        installTask.execute(packagePath);
        LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper", "start AlipayApkInstallTask");
    }

    /**
     * 工作线程，用于监控安装支付宝安全服务进程，如果在规定时间内没有发现支付宝安装成，则超时，出现对话框。
     */
    private final class ProtectedThread extends Thread {
        /**
         * Volatile so a stop request from the UI thread is seen by the polling loop.
         */
        private volatile boolean stopped = false;

        public final void requestStop() {
            stopped = true;
        }

        @Override
        public final void run() {
            // Polls every 100 ms until stopProtectThread stops it or it hits its own timeout.
            while (!stopped) {
                if (installTask != null) {
                    long taskStartTime = installTask.getStartTime();
                    LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper",
                            "System.currentTimeMillis() - currTime = ",
                            System.currentTimeMillis() - taskStartTime);
                    // startTime is non-zero only while chmodPath runs, so this measures how long
                    // one chmod call takes. Example: a chmod started at 10,000 ms and still
                    // running at 12,100 ms gives 2,100 > 2,000, so the handler is posted once and
                    // the loop ends.
                    if (taskStartTime > 0
                            && System.currentTimeMillis() - taskStartTime > 2000L) {
                        timeoutHandler.sendEmptyMessage(0);
                        stopped = true;
                        continue;
                    }
                } else {
                    LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper", "mAlipayApkInstallTask is null！");
                }

                try {
                    // An interrupt is only logged; the loop keeps going until stopped.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper", e.toString());
                }
            }
        }

    }

    /**
     * 异步安装APK.
     */
    private final class AlipayApkInstallTask extends
            AsyncTask<String, Integer, JSONObject> {

        /**
         * Zero means no chmod is in progress; set and cleared only by chmodPath and read by the
         * watchdog thread.
         */
        private long startTime = 0;

        /**
         * 获取起始执行时间
         * 
         * @return 时间
         */
        public final long getStartTime() {
            return startTime;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on the background thread; only params[0], the storage directory, is used.
            return prepareApk(params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result, returned when the client is installed or after a timeout with no
            // external storage, shows no dialog. errno 0 with a file path leads to the install
            // prompt, and anything else leads to the failure dialog.
            if (result != null) {
                try {
                    int errno = result.optInt("errno", -1);
                    String apkfile = result.optString("apkfile", "");
                    if (errno == 0 && !TextUtils.isEmpty(apkfile)) {
                        showInstallConfirmDialog(context, apkfile);
                    } else {
                        showInstallFailedDialog(context);
                    }
                } catch (Exception e) {
                }
            }
            // Runs on every normal completion, so the watchdog does not later report a timeout for
            // a finished task.
            stopProtectThread();
        }

        /**
         * 下载检测支付宝各种情况。
         * 
         * @param params
         *            参数列表
         * @return JSONObject 结果
         */
        private JSONObject prepareApk(String... params) {
            /* 检查本地包更新 */
            String packagePath = null;
            if (params.length > 0) {
                packagePath = params[0];
            }
            // With no usable external directory, the task gives up if a timeout already happened
            // and otherwise uses the private "apks" directory.
            if (TextUtils.isEmpty(packagePath)) {
                if (timedOut)
                    return null;
                packagePath = context.getDir("apks", Context.MODE_PRIVATE).getAbsolutePath();
                // Mode 705 lets processes outside this app traverse the private directory to reach
                // the archive inside it.
                chmodPath("705", packagePath);
            }

            File apkFile = null;
            PackageInfo localPackage = null;
            // The cached archive keeps a fixed name, so each run reuses or overwrites the same
            // file.
            String packageFile = packagePath + "/alipay_temp.apk";
            JSONObject result = null;

            // With the client installed, any leftover archive is removed and null is returned.
            if (alipayInstalled) {
                // 已安装支付宝，删除本地安装包
                File f = new File(packageFile);
                if (f.exists()) {
                    f.delete();
                }
            } else {
                File file = new File(packageFile);
                if (file.exists()) {
                    // A cached archive counts only if it passes the signature check; its version
                    // is then sent so the server can decide whether a newer one is needed.
                    localPackage = getVerifiedPackageInfo(context, packageFile);
                }

                final String updateUrl = getUpdateUrl(localPackage);
                if (!TextUtils.isEmpty(updateUrl)) {
                    // Up to three download attempts; the loop ends at the first success.
                    for (int i = 0; i < 3; i++) {
                        if (downloadApk(updateUrl, packageFile)) {    
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(packageFile)) {
                    apkFile = new File(packageFile);
                    // Whether or not a download happened, the file on disk is checked. An invalid
                    // signature deletes it, and a missing file empties packageFile, which later
                    // becomes errno -1.
                    if (apkFile.exists() && !isSignatureValid(packageFile)) {
                        apkFile.delete();
                    }
                    if (!apkFile.exists()) {
                        packageFile = "";
                    }
                }

                // Files outside external storage get mode 604 so processes outside this app can
                // read them.
                if (!TextUtils.isEmpty(packageFile) && !packageFile.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {// 非SD卡上的文件需要赋予可读权限
                    chmodPath("604", packageFile);
                }
                result = new JSONObject();
                try {
                    // errno 0 means a verified archive exists at apkfile; -1 with an empty path
                    // means none.
                    result.put("errno", TextUtils.isEmpty(packageFile) ? -1 : 0);
                    result.put("apkfile", packageFile);
                } catch (Exception e) {
                    
                }
            }
            return result;
        }

        /**
         * 增加权限设置
         * 
         * @param mode
         *            权限模式
         * @param filepath
         *            文件路径
         */
        private void chmodPath(String mode, final String filepath) {
            LogUtil2.debug("PayModule.", "QiHooPayMobileSecurePayHelper", "chmod ", mode, " ",
                    filepath);
            // Marks the start of the shell command so the watchdog can time it; it is reset to 0
            // afterwards, also after an IOException.
            startTime = System.currentTimeMillis();
            try {
                String command = "chmod " + mode + " " + filepath;
                Runtime runtime = Runtime.getRuntime();
                // Runs chmod as a separate process and waits for it. The interrupt flag is
                // restored if the wait is interrupted, and the process is destroyed in every case.
                Process process = runtime.exec(command);
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    process.destroy();
                }
            } catch (IOException e) {
                LogUtil2.error("CommonModule.", "RuntimeUtil", e.toString());
            }
            startTime = 0;
        }
    }

    /**
     * 验证签名是否合法.
     * 
     * @param packagePath
     *            安装包存储路径.
     * @return 是否合法
     */
    private static boolean isSignatureValid(final String packagePath) {
        // An archive whose signature cannot be read is rejected.
        final String str = getApkSignature(packagePath);
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String signatureHash = Md5Util.md5(str);
        // The first certificate's character form is MD5-hashed and compared with a fixed hash.
        return "8bc9b6d9267733549b3927dff878d6a3".equals(signatureHash);
    }

    /**
     * 获取apk的签名
     * 
     * @param apkPath
     *            apk存储路径
     * @return 签名
     */
    private static String getApkSignature(final String apkPath) {
        try {
            // Uses the hidden platform PackageParser through reflection; if the class, constructor
            // or methods differ on a device, the exception is caught and null is returned, which
            // makes the archive invalid.
            Class<?> pkgParserCls = Class
                    .forName("android.content.pm.PackageParser");
            Constructor<?> constructor = pkgParserCls
                    .getConstructor(String.class);
            Object pkgParser = constructor.newInstance(apkPath);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            File sourceFile = new File(apkPath);

            Method pkgParser_parsePackageMethod = pkgParserCls
                    .getDeclaredMethod("parsePackage", new Class<?>[]{
                            File.class, String.class, DisplayMetrics.class,
                            int.class});
            Object pkgParserPkg = pkgParser_parsePackageMethod.invoke(
                    pkgParser, new Object[]{sourceFile, apkPath,
                            displayMetrics, PackageManager.GET_SIGNATURES});
            // collectCertificates fills the parsed package's mSignatures field, which is read
            // next.
            Method pkgParser_collectCertificatesMethod = pkgParserCls
                    .getDeclaredMethod("collectCertificates", new Class<?>[]{
                            pkgParserPkg.getClass(), int.class});
            pkgParser_collectCertificatesMethod.invoke(pkgParser,
                    new Object[]{pkgParserPkg, PackageManager.GET_SIGNATURES});

            Signature[] info = (Signature[]) pkgParserPkg.getClass()
                    .getDeclaredField("mSignatures").get(pkgParserPkg);
            // Only the first signature is used; an empty array throws and also yields null.
            return info[0].toCharsString();
        } catch (Exception e1) {
            LogUtil2.error("PayModule.", "QiHooPayMobileSecurePayHelper", e1.toString());
        }
        return null;
    }

    /**
     * 获取可用空间
     * 
     * @param rootPath
     *            存储根路径
     * @return 空间大小
     */
    private long getAvailaleSpace(String rootPath) {
        // Returns 0 for an empty path, so checkAndInstall then skips external storage.
        long availableBytes = 0;
        if (!TextUtils.isEmpty(rootPath)) {
            final StatFs stat = new StatFs(rootPath);
            final long blockSizeBytes = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            // Both values are longs before the multiplication, so large volumes do not overflow
            // int arithmetic.
            availableBytes = availableBlocks * blockSizeBytes;
        }
        return availableBytes;
    }
}
