/*
 * Encrypts a string with AES in CBC mode and PKCS5 padding, using key and IV bytes taken from two
 * constant strings, and returns the ciphertext as Base64.
 */
package com.elvanix.patient.http;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加密
 */
public class AESUtil {
    // 加密
    private static final String SKEY="YOUR_AES_KEY_16B";
    private static final String IVSTR = "YOUR_AES_IV_16B_";

    public static String encrypt(String sSrc) throws Exception {
        byte[] raw = SKEY.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
        IvParameterSpec iv = new IvParameterSpec(IVSTR.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes());

        // Base64.DEFAULT wraps lines and ends with a newline, which callers such as
        // getHeaderString strip.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
