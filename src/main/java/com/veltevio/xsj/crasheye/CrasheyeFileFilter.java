/*
 * Names record files crasheye_<uuid>.dat inside Properties.FILES_PATH. createNewFile makes such
 * files for savers, and accept picks them out for DataFlusher, so the two must keep the same
 * prefix and suffix.
 */
package com.veltevio.xsj.crasheye;

import com.veltevio.xsj.crasheye.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Accepts the record files in Properties.FILES_PATH.
 */
public class CrasheyeFileFilter implements FilenameFilter {

    private static final String PREFIX = "crasheye_";
    private static final String SUFFIX = ".dat";

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(PREFIX) && name.endsWith(SUFFIX);
    }

    /**
     * Creates an empty record file and returns its path.
     */
    public static String createNewFile() {
        File file = new File(Properties.FILES_PATH, PREFIX + Utils.randomUUID() + SUFFIX);
        try {
            // A failed create is only printed; the path is returned anyway and the caller's write
            // decides the outcome.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
