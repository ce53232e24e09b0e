/*
 * Turns a BASE64 string into text: Base64Decoder produces the bytes, which are decrypted with DES
 * in CBC mode with PKCS5 padding, using a key and IV built from fixed strings. The plaintext bytes
 * are read in the platform default charset.
 */
package com.zalvobex.jolimark_invoice.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesDecryptor {

    private static byte[] keyBytes = {0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00};


    /**
     * @param data
     *            BASE64编码的密文
     * @return 解密后的数据
     */

    public static String decryptDes(String data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 加密数据进行BASE64解码
        byte[] encrypted = Base64Decoder.decode(data);
        byte[] ivBytes = "!~#$%^8&".getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        SecretKeySpec key = new SecretKeySpec("YOUR_KEY".getBytes(), "DES");

        // doFinal throws BadPaddingException when the padding does not check out, for example when
        // the key differs from the one used to encrypt.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] decrypted = cipher.doFinal(encrypted);

        return new String(decrypted);
    }
}
