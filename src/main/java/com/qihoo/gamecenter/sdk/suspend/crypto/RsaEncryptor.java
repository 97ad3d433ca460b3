/*
 * Wraps an RSA public key supplied as raw bytes and encrypts data with it using PKCS#1 v1.5
 * padding. The constructor accepts either a 162-byte encoded key or a 140-byte body, to which it
 * first prepends RSA_HEADER; any other length throws.
 */
package com.qihoo.gamecenter.sdk.suspend.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaEncryptor {
    // X.509 SubjectPublicKeyInfo header prepended to a raw 140-byte RSA key
    private static final byte[] RSA_HEADER = new byte[]{
            0x30, (byte) 0x81, (byte) 0x9F,
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00, 0x03, (byte) 0x81,
            (byte) 0x8D, 0x00
    };
    private RSAPublicKey publicKey;

    public RsaEncryptor(byte[] publickey) throws Exception {
        // The header is 22 bytes, so 22 + 140 fills the 162-byte buffer exactly.
        if (publickey.length == 140) {
            byte[] buff = new byte[162];
            int p = 0;
            int q = 0;
            while (p < RSA_HEADER.length) {
                buff[q] = RSA_HEADER[p++];
                q++;
            }

            p = 0;
            while (p < publickey.length) {
                buff[q] = publickey[p++];
                q++;
            }

            publickey = buff;
        } else if (publickey.length != 162) {
            throw new Exception("Invalid Buffer Length: " + publickey.length + " of Public Key");
        }

        KeyFactory kf = KeyFactory.getInstance("RSA");
        // generatePublic throws InvalidKeySpecException if the bytes are not a valid encoded key;
        // the constructor passes it on to the caller.
        this.publicKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(publickey));
    }

    public final byte[] encrypt(byte[] cleartext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is made per call, so encrypt keeps no state between calls; doFinal throws
        // IllegalBlockSizeException when the cleartext exceeds what one PKCS#1 block of this key
        // can hold.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, this.publicKey);
        return c.doFinal(cleartext);
    }
}
