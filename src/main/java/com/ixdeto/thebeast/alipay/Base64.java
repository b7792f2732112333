/*
 * Turns a byte array into Base64 text by packing each three bytes into a 24-bit number and writing
 * four 6-bit indices into ALPHABET. A tail of one or two bytes gets "=" padding.
 */
package com.ixdeto.thebeast.alipay;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding, no line breaks), as used for request header
 * values.
 */
public final class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // The capacity is the exact output length: 5 bytes give (5 + 2) / 3 * 4 = 8 characters.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        int i = 0;
        while (i + 3 <= data.length) {
            // Masking with 0xff keeps a negative byte from sign-extending into the upper bits of
            // n.
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f])
                    .append(ALPHABET[(n >>> 6) & 0x3f]).append(ALPHABET[n & 0x3f]);
            i += 3;
        }
        int rest = data.length - i;
        if (rest == 1) {
            int n = (data[i] & 0xff) << 16;
            sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f]).append("==");
        } else if (rest == 2) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f])
                    .append(ALPHABET[(n >>> 6) & 0x3f]).append('=');
        }
        return sb.toString();
    }
}
