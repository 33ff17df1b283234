/*
 * Reads memory figures from /proc/meminfo into a MemInfo holder, converting the kernel's kB values
 * to bytes. getCurrentMemInfo always re-reads the file and stores the result in a static field,
 * while getLastMemInfo returns that stored result and reads the file only when nothing is stored
 * yet. Missing lines, unparsable values or an unreadable file leave the affected fields at zero
 * instead of throwing.
 */
package com.veltevio.xsj.crasheye.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class MemInfoUtils {

    /**
     * Last snapshot read; both public getters share it.
     */
    private static MemInfo sMemInfo = null;
    private static final String PROC_MEMINFO_FILENAME = "/proc/meminfo";
    //MemInfo
    private static final String KEY_MEM_TOTAL = "MemTotal";
    private static final String KEY_MEM_FREE = "MemFree";
    private static final String KEY_MEM_AVAILABLE = "MemAvailable";
    private static final String KEY_BUFFERS = "Buffers";
    private static final String KEY_CACHED = "Cached";

    /**
     * Plain snapshot with every value in bytes; zero means the line was absent or could not be
     * parsed.
     */
    public static class MemInfo {
        public long memTotal = 0L;
        public long memAvailable = 0L;
        public long memFree = 0L;
        public long buffers = 0L;
        public long cached = 0L;

        @Override
        public String toString() {
            return "MemInfo{" +
                    "memTotal=" + memTotal +
                    ", memAvailable=" + memAvailable +
                    ", memFree=" + memFree +
                    ", buffers=" + buffers +
                    ", cached=" + cached +
                    '}';
        }
    }

    public static MemInfo getCurrentMemInfo() {
        sMemInfo = readProcMemInfo();
        return sMemInfo;
    }

    /**
     * May return an old snapshot; call getCurrentMemInfo for fresh numbers.
     */
    public static MemInfo getLastMemInfo() {
        if (sMemInfo == null) {
            sMemInfo = readProcMemInfo();
        }
        return sMemInfo;
    }

    private static MemInfo readProcMemInfo() {
        MemInfo result = new MemInfo();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(PROC_MEMINFO_FILENAME));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Stops reading once the total is known and either MemAvailable or all three of
                // free, buffers and cached are known, since nothing more is needed.
                if (result.memTotal != 0 && (result.memAvailable != 0 || (result.memFree != 0 && result.buffers != 0 && result.cached != 0))) {
                    break;
                }
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // Matches by prefix on the trimmed line; none of the five keys is a prefix of
                // another, so at most one branch matches.
                if (line.startsWith(KEY_MEM_TOTAL)) {
                    result.memTotal = readMemInfoValue(line, KEY_MEM_TOTAL);
                } else if (line.startsWith(KEY_MEM_FREE)) {
                    result.memFree = readMemInfoValue(line, KEY_MEM_FREE);
                } else if (line.startsWith(KEY_MEM_AVAILABLE)) {
                    result.memAvailable = readMemInfoValue(line, KEY_MEM_AVAILABLE);
                } else if (line.startsWith(KEY_BUFFERS)) {
                    result.buffers = readMemInfoValue(line, KEY_BUFFERS);
                } else if (line.startsWith(KEY_CACHED)) {
                    result.cached = readMemInfoValue(line, KEY_CACHED);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    //Ignore
                }
            }
        }
        return result;
    }

    private static long readMemInfoValue(String line, String prefix) {
        long result = 0;
        try {
            // Splits at the first colon followed by whitespace and drops the kB unit, so
            // "MemTotal:  3906048 kB" becomes 3906048, and the shift by 10 multiplies by 1024,
            // giving 3999793152 bytes.
            String[] vals = line.split(":\\s+", 2);
            String valStr = vals[1].toLowerCase().replace("kb", "").trim();
            result = Long.parseLong(valStr) << 10;
        } catch (Throwable ex) {
            // A line without the expected separator or number yields 0 for that field.
            ex.printStackTrace();
        }
        return result;
    }
}
