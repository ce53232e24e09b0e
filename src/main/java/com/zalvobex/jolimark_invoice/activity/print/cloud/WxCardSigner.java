/*
 * Model for the invoice screen. It keeps the app token and ticket in storage and provides SHA-1
 * signing, a millisecond timestamp and a numeric nonce. DianPiaoPresenter saves the token here
 * after request 1 and reads it back for each invoice lookup.
 */
package com.zalvobex.jolimark_invoice.activity.print.cloud;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

public class WxCardSigner extends BaseModel implements WxContract.WxTokenStore {

    public static String sha1Hex(String input) {
        if ((input == null) || (input.length() == 0)) {
            return null;
        }
        // Only the first 16 entries are ever used, because each index is a nibble from 0 to 15.
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

        int pos;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(input.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            int length = hash.length;
            char[] result = new char[length * 2];
            pos = 0;
            // Each byte gives two lower-case hex characters, high nibble first, so 20 digest bytes
            // give 40 characters. Byte -85 (0xAB) gives 'a' and then 'b'.
            for (int index = 0; index < length; index++) {
                int value = hash[index];
                int next = pos + 1;
                result[pos] = hexDigits[(0xF & value >>> 4)];
                pos = next + 1;
                result[next] = hexDigits[(value & 0xF)];
            }
            return new String(result);
        } catch (Exception e) {
            // digest failures fall through to null
        }
        return null;


    }

    /**
     * 签名函数
     * @param values 需要排序的字符串串。
     * @return 排序拼接后字符串的 SHA1 值。
     */
    public String signParams(String... values) {
        // Sorts the caller's array in place, ignoring case, then joins the values with no
        // separator: (b, A, c) becomes Abc. With no values the joined string is empty, and sha1Hex
        // returns null for it.
        Arrays.sort(values, String.CASE_INSENSITIVE_ORDER);
        String joined = "";
        int length = values.length;
        for (int index = 0; index < length; index++) {
            String value = values[index];
            joined += value;
        }
        return WxCardSigner.sha1Hex(joined);

    }

    @Override
    public void saveToken(String token, String ticket) {
        storage.putString("WxToken", token);
        storage.putString("WxTicket", ticket);
    }

    @Override
    public String getToken() {
        return storage.getString("WxToken");
    }

    public String currentTimestamp() {
        return System.currentTimeMillis() + "";
    }

    public String randomNonce() {
        // The random generator is seeded with the current milliseconds, and the numeric suffix
        // runs from 0 to 9999.
        return "printhub" + new Random(System.currentTimeMillis()).nextInt(10000);
    }
}
