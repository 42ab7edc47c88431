/*
 * Encrypts a UTF-8 string with DES and returns the ciphertext as text through Base64.encode; null
 * input gives null.
 */
package com.meltario.im.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（DES/ECB/PKCS5Padding，密钥取 key 的 UTF-8 前8字节），结果为 Base64 文本。
 */
public class DesUtil {

    public static String encrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e("DesUtil encrypt failed: " + e);
            return null;
        }
    }
}
