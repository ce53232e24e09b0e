package com.zalvobex.jolimark_invoice.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Decoder {

    /**
     * All char that can be used in the BASE64 encoded format.
     */
    private static final char[] alphabet;
    static {
        String list =  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        alphabet = list.toCharArray();
    }

    /**
     * Decode an integer from the encoded stream.
     *
     * @param c Char of the encoded stream.
     * @return Encoded integer.
     */
    private static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 65;
        } else if (c >= 'a' && c <= 'z') {
            return c - 97 + 26;
        } else if (c >= '0' && c <= '9') {
            return c - 48 + 26 + 26;
        } else {
            switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
            }
        }
    }

    /**
     * Decode a BASE64 string into the given stream.
     *
     * @param code          Encoded string.
     * @param out           Decoded stream.
     * @throws IOException  An I/O error has occurred.
     */
    private static void decodeTo(String code, OutputStream out) throws IOException {

        // Outside the padding char, the encoded format contains 4 chars
        // that map to 3 bytes. So using 4 indexes:
        int idx1, idx2, idx3, idx4;

        // Index of where we are in the string. Starts at 0:
        int i = 0;
        int length = code.length();
        loop: while (true) {

            // Skip white spaces:
            while (i < length && code.charAt(i) <= ' ') {
                i++;
            }

            // Finish at the end of string, else take the next 4 chars
            if (i == length)
                break loop;
            idx1 = decodeChar(code.charAt(i));
            idx2 = decodeChar(code.charAt(i + 1));
            idx3 = decodeChar(code.charAt(i + 2));
            idx4 = decodeChar(code.charAt(i + 3));

            // Write to byte array:
            int b = (idx1 << 18) + (idx2 << 12) + (idx3 << 6) + idx4;

            out.write((b >> 16) & 0xFF);
            if (code.charAt(i + 2) == '=') {
                break loop; // finished!
            }

            out.write((b >> 8) & 0xFF);
            if (code.charAt(i + 3) == '=') {
                break loop; // finished!
            }

            out.write(b & 0xFF);
            i += 4;
        }
    }

    /**
     * Decode a byte array from a BASE64 encoded stream.
     *
     * @param code The encoded BASE64 stream to decode.
     * @return Decoded byte array.
     */
    public static byte[] decode(String code) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
        	decodeTo(code, out);
        } catch (IOException exc) {
        	throw new RuntimeException();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException exc) {
        	System.err.println("Error while decoding BASE64: " + exc.toString());
        }
        return result;
    }

}
