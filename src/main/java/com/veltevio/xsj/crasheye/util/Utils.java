/*
 * Static helpers for reports: the time elapsed since Properties.START_TIME, the tail of the device
 * log, a formatted wall-clock time, random UUIDs and MD5 hashes.
 */
package com.veltevio.xsj.crasheye.util;

import com.veltevio.xsj.crasheye.Properties;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class Utils {

    public static String getMilisFromStart() {
        // Gives milliseconds since START_TIME as text. Properties.init resets START_TIME, so a
        // call 1500 ms after init gives "1500".
        return String.valueOf(getTimeForLong() - Properties.START_TIME);
    }

    /**
     * The last lines of the device log, "" where logcat can't run.
     */
    public static String readLogs() {
        // Asks for at most the last 200 lines. "-d" makes logcat dump the buffer and exit instead
        // of waiting for new lines.
        List<String> lines = ShellUtils.runCmd(null, new String[]{"logcat", "-d", "-t", "200"});
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public static String getTime() {
        // Locale.US keeps the digits ASCII whatever the device locale; the time zone is the
        // default one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getTimeForLong()));
    }

    public static long getTimeForLong() {
        return System.currentTimeMillis();
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String MD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so each byte gives
            // exactly two hex digits, here "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
