/*
 * Looks up Android system properties through a cache that is filled once per process by running
 * the getprop command and parsing its output. getprop is synchronized, so concurrent first callers
 * start only one shell command, and later callers read the finished map.
 */
package com.veltevio.xsj.crasheye.util;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//读取开发商自定义信息
public final class SystemPropUtils {

    private static Map<String, String> sPropCache;

    public static synchronized String getprop(Context context, String propertyName) {
        // A null or blank name returns null before any shell command runs.
        if (propertyName == null || propertyName.trim().equals("")) {
            return null;
        }
        // The cache is never refreshed; if the command yields no lines, the map stays empty and
        // every lookup returns null for the life of the process.
        if (sPropCache == null) {
            sPropCache = new HashMap<String, String>();
            List<String> result = ShellUtils.runCmd(context, new String[]{"/system/bin/sh", "-c", "getprop"});
            if (result != null && result.size() > 0) {
                // Each output line looks like "[ro.product.cpu.abi]: [arm64-v8a]"; group 1 becomes
                // the key and group 2 the value, which may be empty.
                Pattern pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
                for (String line : result) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        sPropCache.put(matcher.group(1), matcher.group(2));
                    }
                }
            }
        }
        if (sPropCache.containsKey(propertyName)) {
            return sPropCache.get(propertyName);
        } else {
            return null;
        }
    }
}
