package com.lanmera.utils;

/**
 * XXTEA over little-endian 32-bit words with a 16-byte key (a shorter key is padded with zeros,
 * a longer one cut). The data length is kept in an extra last word, so any length comes back
 * whole. Both methods return null where they can't work.
 */
public class XXTea {

    private static final int DELTA = 0x9E3779B9;

    public static byte[] XXTeaEncrypt(byte[] data, int length, byte[] key) {
        if (data == null || key == null || length < 0 || length > data.length) {
            return null;
        }
        if (length == 0) {
            return new byte[0];
        }
        return toBytes(encrypt(toInts(data, length, true), toInts(fixKey(key), 16, false)), false);
    }

    public static byte[] XXTeaDecrypt(byte[] data, int length, byte[] key) {
        if (data == null || key == null || length < 0 || length > data.length) {
            return null;
        }
        if (length == 0) {
            return new byte[0];
        }
        // Encrypted data holds at least one data word and the length word.
        if ((length & 3) != 0 || length < 8) {
            return null;
        }
        return toBytes(decrypt(toInts(data, length, false), toInts(fixKey(key), 16, false)), true);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n], y, sum = 0, e, p;
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z, y = v[0], e, p;
        int q = 6 + 52 / (n + 1);
        int sum = q * DELTA;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static byte[] fixKey(byte[] key) {
        byte[] fixed = new byte[16];
        System.arraycopy(key, 0, fixed, 0, Math.min(key.length, 16));
        return fixed;
    }

    private static int[] toInts(byte[] data, int length, boolean includeLength) {
        int n = (length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = length;
        }
        for (int i = 0; i < length; i++) {
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        return result;
    }

    /**
     * With includeLength, the last word gives the length; a length that does not fit the words
     * means the key or the data was wrong, and gives null.
     */
    private static byte[] toBytes(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            n -= 4;
            if (m < n - 3 || m > n) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
