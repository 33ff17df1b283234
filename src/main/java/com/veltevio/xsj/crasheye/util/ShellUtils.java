/*
 * Runs a command as a child process and collects its output lines, with a helper that checks
 * whether a process is still running. runCmd reads standard output to its end and then standard
 * error, adding both to one list, so all output lines come before all error lines in the result.
 */
package com.veltevio.xsj.crasheye.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class ShellUtils {

    /**
     * exitValue throws IllegalThreadStateException while the process has not exited, so catching
     * that exception means the process is alive.
     */
    public static boolean isAlive(Process p) {
        try {
            p.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * On any failure it returns the lines collected so far and never null; the list is empty if
     * the command could not start.
     */
    public static List<String> runCmd(Context context, String[] cmdarray) {
        List<String> result = new ArrayList<String>();
        Process process = null;
        BufferedReader br = null;
        BufferedReader errbr = null;
        try {
            process = Runtime.getRuntime().exec(cmdarray);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    result.add(line);
                }
            } catch (Throwable thr) {
            }

            errbr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            try {
                String line;
                while ((line = errbr.readLine()) != null) {
                    result.add(line);
                }
            } catch (Throwable thr) {
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                //Ignore
            }

            try {
                if (errbr != null) {
                    errbr.close();
                }
            } catch (IOException ex) {
                //Ignore
            }

            // Destroys the child only if it has not exited by the time both streams have been read
            // and closed.
            try {
                if (process != null && isAlive(process)) {
                    process.destroy();
                }
            } catch (Throwable thr) {
            }
        }
        return result;
    }
}
