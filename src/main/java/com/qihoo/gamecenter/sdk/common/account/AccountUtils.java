/*
 * Static helpers for account handling: classifying a login string as an email, a mobile number or
 * neither, reading an integer meta-data value from a fixed installed package, and checking that a
 * service comes from an expected package with an expected key. verifyServiceSignature resolves the
 * intent's services, getPublicKeyHashes picks the matching package and hashes its certificates'
 * public keys through md5Hex, and the resulting hex digests are then compared.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Pattern;

public final class AccountUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns ACCOUNT_SERVICE_VERSION_CODE from the fixed package's meta-data, or -1 if the
     * package is missing, has no meta-data or key, or a lookup throws. Flag 128 is
     * PackageManager.GET_META_DATA, which is what fills metaData.
     */
    public static int getAppStoreVersionCode(Context context) {
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.qihoo.appstore", 128);
            if (packageInfo != null && packageInfo.applicationInfo != null
                    && packageInfo.applicationInfo.metaData != null) {
                versionCode = packageInfo.applicationInfo.metaData.getInt("ACCOUNT_SERVICE_VERSION_CODE", -1);
            } else {
                ApplicationInfo applicationInfo = pm.getApplicationInfo("com.qihoo.appstore", 128);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    versionCode = applicationInfo.metaData.getInt("ACCOUNT_SERVICE_VERSION_CODE", -1);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.error("CommonModule.", "AccountUtils", "com.qihoo.appstore", "包名找不到");
        } catch (Exception e) {
            LogUtil2.error("CommonModule.", "AccountUtils", e.toString());
        }
        return versionCode;
    }

    public static int checkAccountType(String account) {
        if (account != null && Pattern.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,}){1,3})$", account)) {
            return 1;
        }
        String phone = null;
        if (account != null) {
            String tmp = account.trim();
            if (tmp.startsWith("+86")) {
                tmp = tmp.substring(3);
            }
            // The phone test runs on the trimmed string and needs exactly 11 characters, a leading
            // '1', and every character a digit.
            if (tmp.length() == 11 && tmp.charAt(0) == '1') {
                boolean isNumber = true;
                if (!TextUtils.isEmpty(tmp)) {
                    int i = tmp.length() - 1;
                    while (true) {
                        if (i >= 0) {
                            if (!Character.isDigit(tmp.charAt(i))) {
                                isNumber = false;
                                break;
                            } else {
                                i--;
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    isNumber = false;
                }
                if (isNumber) {
                    phone = tmp;
                }
            }
        }
        return !TextUtils.isEmpty(phone) ? 2 : 4;
    }

    /**
     * Renders the MD5 digest as upper-case hex, high nibble first, so its 16 bytes become 32
     * characters; a byte 0xA5 yields "A5". Returns null if MD5 is unavailable.
     * verifyServiceSignature compares ignoring case, so lower-case expected digests still match.
     */
    private static String md5Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] digested = digest.digest();
            StringBuilder sb = new StringBuilder(digested.length * 2);
            for (int i = 0; i < digested.length; i++) {
                sb.append(HEX_DIGITS[(digested[i] & 240) >>> 4]);
                sb.append(HEX_DIGITS[digested[i] & 15]);
            }
            String sb2 = sb.toString();
            return sb2;
        } catch (NoSuchAlgorithmException e) {
            LogUtil2.error("CommonModule.", "AccountUtils", e.toString());
            return null;
        }
    }

    /**
     * True only if a service resolving the intent runs under a uid that includes legalPackageName
     * and one of that package's certificate public keys hashes to legalPublicKeyHexDigest. No
     * resolved service or unreadable certificates give false.
     */
    public static boolean verifyServiceSignature(Context context, Intent intent, String legalPackageName, String legalPublicKeyHexDigest) {
        PackageManager pm = context.getPackageManager();
        String[] publicKeys = getPublicKeyHashes(pm, pm.queryIntentServices(intent, 0), legalPackageName);
        if (publicKeys != null) {
            for (int i = publicKeys.length - 1; i >= 0; i--) {
                if (legalPublicKeyHexDigest.equalsIgnoreCase(publicKeys[i])) {
                    LogUtil2.debug("CommonModule.", "AccountUtils", "foundLegalPublicKey=", legalPublicKeyHexDigest);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the resolved services, and the packages sharing each one's uid, from the end. Several
     * packages can share a uid, so it checks all of them and stops at the first case-insensitive
     * match with legalPackageName. Returns null when none matches or the package lookup fails.
     */
    private static String[] getPublicKeyHashes(PackageManager pm, List<ResolveInfo> resolveInfoList, String legalPackageName) {
        String actualPackageName = null;
        if (resolveInfoList != null) {
            for (int i = resolveInfoList.size() - 1; i >= 0; i--) {
                String[] fromApplicationPkgs = pm.getPackagesForUid(resolveInfoList.get(i).serviceInfo.applicationInfo.uid);
                if (fromApplicationPkgs != null) {
                    for (int j = fromApplicationPkgs.length - 1; j >= 0; j--) {
                        LogUtil2.debug("CommonModule.", "AccountUtils", "package", Integer.valueOf(i), "|", Integer.valueOf(j), "=", fromApplicationPkgs[j]);
                        if (legalPackageName.equalsIgnoreCase(fromApplicationPkgs[j])) {
                            LogUtil2.debug("CommonModule.", "AccountUtils", "包名匹配:", legalPackageName);
                            actualPackageName = legalPackageName;
                            break;
                        }
                    }
                }
                if (actualPackageName != null) {
                    break;
                }
            }
        }
        String[] publicKeyHashes = null;
        if (!TextUtils.isEmpty(actualPackageName)) {
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, needed so packageInfo.signatures is
                // filled.
                PackageInfo packageInfo = pm.getPackageInfo(actualPackageName, 64);
                CertificateFactory x509CertFact = CertificateFactory.getInstance("X.509");
                int N = packageInfo.signatures.length;
                // Allocated before parsing, so a CertificateException part way through returns the
                // array with later slots null; those never match in verifyServiceSignature.
                publicKeyHashes = new String[N];
                for (int i2 = 0; i2 < N; i2++) {
                    ByteArrayInputStream certStream = new ByteArrayInputStream(packageInfo.signatures[i2].toByteArray());
                    X509Certificate cert = (X509Certificate) x509CertFact.generateCertificate(certStream);
                    // Hashes the certificate's encoded public key, not the whole certificate.
                    publicKeyHashes[i2] = md5Hex(cert.getPublicKey().getEncoded());
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil2.debug("CommonModule.", "AccountUtils", actualPackageName, "包名找不到");
            } catch (CertificateException e2) {
                LogUtil2.error("CommonModule.", "AccountUtils", e2.toString());
            }
        }
        return publicKeyHashes;
    }
}
