/*
 * Wraps an RSA public key for PKCS#1 v1.5 encryption. The constructor turns raw key bytes into an
 * RSAPublicKey through an X.509 key spec, prefixing a fixed header when the bytes lack one.
 * encrypt then runs the data through a new Cipher built on that key.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaEncryptor{
    /**
     * 公钥前面固定的字符串，来源openssl中公钥key签名文件前面的字符串，用于补全加密key使用。
     */
    private static final byte[] KEY_HEADER = {
                (byte) 0x30, (byte) 0x81, (byte) 0x9F,
                (byte) 0x30, (byte) 0x0D, (byte) 0x06,
                (byte) 0x09, (byte) 0x2A, (byte) 0x86,
                (byte) 0x48, (byte) 0x86, (byte) 0xF7,
                (byte) 0x0D, (byte) 0x01, (byte) 0x01,
                (byte) 0x01, (byte) 0x05, (byte) 0x00,
                (byte) 0x03, (byte) 0x81, (byte) 0x8D,
        (byte) 0x00 };

    private RSAPublicKey publicKey;// 公钥key

    /**
     * 在构造函数中，初始化加密key
     * @param k RSA公钥，可以是140字节（不含头部），也可以是162字节（已含头部）
     * @throws java.security.spec.InvalidKeySpecException
     * @throws java.security.NoSuchAlgorithmException
     */
    public RsaEncryptor(byte[] k) throws NoSuchAlgorithmException, InvalidKeySpecException {

        // KEY_HEADER is 22 bytes, so a 140-byte key plus the header gives exactly 162 bytes, the
        // other accepted length.
        byte[] buffer= KEY_HEADER;

        // Any length other than 140 or 162 throws an unchecked RuntimeException, not one of the
        // declared checked exceptions.
        if( k.length == 140 ) {
            buffer = new byte[162];
            int i = 0;
            for(; i< KEY_HEADER.length; i++) {
                buffer[i]= KEY_HEADER[i];
            }

            // i continues from the header length, so the key bytes fill positions 22 to 161.
            for(int j= 0; j<k.length; j++, i++) {
                buffer[i]=k[j];
            }
        } else if(k.length == 162) {
            // 已是完整的公钥key
            buffer = k;
        } else {
            throw new RuntimeException("Invalid Buffer Length: "+k.length+" of Public Key");
        }

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        EncodedKeySpec encoded = new X509EncodedKeySpec(buffer);

        // generatePublic throws InvalidKeySpecException if the bytes are not a valid encoded RSA
        // public key.
        publicKey = (RSAPublicKey) keyFactory.generatePublic(encoded);

    }


    /**
     * 用RSA算发加密
     * @param data 待加密的数据
     * @return 加密后的数据
     * @throws javax.crypto.NoSuchPaddingException
     * @throws javax.crypto.BadPaddingException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws java.security.InvalidKeyException
     */
    public byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey pbk = publicKey;
        // A new Cipher is created on each call, so no cipher state is shared between calls. PKCS#1
        // padding limits the data to the modulus size minus 11 bytes, and longer input makes
        // doFinal throw.
        Cipher cp = Cipher.getInstance("RSA/None/PKCS1Padding");
        cp.init(Cipher.ENCRYPT_MODE, pbk);
        return cp.doFinal(data);
    }
}
