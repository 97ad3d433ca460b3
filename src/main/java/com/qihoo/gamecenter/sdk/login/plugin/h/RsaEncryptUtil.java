/*
 * Encrypts short secrets such as passwords with a built-in RSA public key, creating one shared
 * RsaEncryptor on first use.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import com.qihoo.gamecenter.sdk.common.util.Base64Coder;

public final class RsaEncryptUtil {

    private static RsaEncryptor encryptor = null;

    /**
     * 对密码等信息进行加密
     * @param buf 要加密的密码
     * @return 加密后的密文，失败时为null
     */
    public static byte[] encrypt(byte[] buf){
        if(encryptor == null) {
            try {
                // The key is a Base64 string of the encoded public key; once decoded, it must be
                // 140 or 162 bytes long for RsaEncryptor to accept it.
                String k = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";
                final byte[] key = k.getBytes("UTF-8");
                byte[] rawKey = Base64Coder.decode(key, 0);
                encryptor = new RsaEncryptor(rawKey);
            } catch (Exception e) {
                // 忽略异常
            }
        }
        byte[] res = null;
        try {
            // If key setup failed, encryptor is still null, so this call throws inside the try and
            // the method returns null; setup is tried again on the next call.
            res = encryptor.encrypt(buf);
        } catch (Exception e) {
            // 忽略异常，返回null
        }
        return res;
    }
}
