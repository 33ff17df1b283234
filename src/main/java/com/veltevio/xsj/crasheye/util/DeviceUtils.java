/*
 * Gathers device facts for crash reports: CPU ABI, a vendor ROM string, the values of a fixed list
 * of properties, RAM figures and storage space. Property-based methods all go through
 * SystemPropUtils.getprop, so the first of them to run triggers one getprop shell call, and every
 * later lookup reuses its parsed output. RAM figures come from MemInfoUtils re-reading
 * /proc/meminfo, and storage figures come from StatFs on the data or external storage directory.
 * Shell, file and StatFs failures are caught along the way and turn into null, a partial string or
 * zeros rather than exceptions.
 */
package com.veltevio.xsj.crasheye.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.veltevio.xsj.crasheye.log.Logger;

public final class DeviceUtils {

    //字节数 1GB = 1073741824B
    public static double GB_BYTE = 1073741824;

    /**
     * Properties reported by getVirtualCheck, in this order; each one becomes a name=value pair.
     */
    private static final String[] VIRTUAL_CHECK_PROP_NAMES = new String[]{
            "ro.genymotion.version",
            "androVM.vbox_dpi",
            "qemu.sf.fake_camera"
    };

    /**
     * 获取IMEI
     *
     * @param context 上下文
     * @return String 返回结果
     */
    public static String getIMEI(Context context) {
        return null;
    }

    /**
     * 获取IMSI
     *
     * @param context 上下文
     * @return String 返回结果
     */
    public static String getIMSI(Context context) {
        return null;
    }

    /**
     * 获取ANDROID_ID
     *
     * @param context 上下文
     * @return String ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        return null;
    }

    /**
     * 获取CPU架构信息
     *
     * @param context 上下文
     * @return CPU架构信息
     */
    public static String getCpuArch(Context context) {
        // A null context yields null without reading any property.
        if (context == null) {
            return null;
        }
        String cpuArch = null;
        try {
            // The preferred source is the comma-separated ABI list, and its first entry is taken,
            // so "arm64-v8a,armeabi-v7a" gives "arm64-v8a".
            String abiListTxt = SystemPropUtils.getprop(context, "ro.product.cpu.abilist");
            if (abiListTxt != null && abiListTxt.length() >0 ) {
                String[] abis = abiListTxt.split(",");
                if (abis != null && abis.length > 0) {
                    cpuArch = abis[0];
                }
            }
            // Falls back to the single-ABI property and then to the JVM's os.arch, each tried only
            // while the result is still null.
            if (cpuArch == null) {
                cpuArch = SystemPropUtils.getprop(context, "ro.product.cpu.abi");
            }
            if (cpuArch == null) {
                cpuArch = System.getProperty("os.arch");
            }
        } catch (Throwable ex) {
            // A failure keeps whatever value was found before it, which may be null.
            Logger.logError("[Device] Failed to get CPU ABI.");
        }
        return cpuArch;
    }

    /**
     * A whitespace-only value counts as empty, so a property set to spaces does not select a
     * vendor branch.
     */
    private static boolean isEmpty(String s) {
        return (s == null || s.trim().length() <= 0);
    }

    /**
     * 获取Android操作系统ROM版本号
     *
     * @param context 上下文
     * @return Android操作系统ROM版本号
     */
    public static String getOSROM(Context context) {
        String _tmp;
        // The first non-blank vendor marker property decides the result, so branch order matters
        // when several are present; the result is a fixed vendor label followed by version
        // properties.
        if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.miui.ui.version.name"))) {
            return "XiaoMi/MIUI/" + _tmp;
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.build.version.emui"))) {
            return "HuaWei/EMOTION/" + _tmp;
        } else if (!isEmpty(SystemPropUtils.getprop(context, "ro.lenovo.series"))) {
            _tmp = SystemPropUtils.getprop(context, "ro.build.version.incremental");
            return "Lenovo/VIBE/" + _tmp;
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.build.nubia.rom.name"))) {
            return "Zte/NUBIA/" + _tmp + "_" + SystemPropUtils.getprop(context, "ro.build.nubia.rom.code");
        } else if (!isEmpty(SystemPropUtils.getprop(context, "ro.meizu.product.model"))) {
            return "Meizu/FLYME/" + SystemPropUtils.getprop(context, "ro.build.display.id");
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.build.version.opporom"))) {
            return "Oppo/COLOROS/" + _tmp;
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.vivo.os.build.display.id"))) {
            return "vivo/FUNTOUCH/" + _tmp;
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.aa.romver"))) {
            return "htc/" + _tmp + "/" + SystemPropUtils.getprop(context, "ro.build.description");
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.lewa.version"))) {
            return "tcl/" + _tmp + "/" + SystemPropUtils.getprop(context, "ro.build.display.id");
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.gn.gnromvernumber"))) {
            return "amigo/" + _tmp + "/" + SystemPropUtils.getprop(context, "ro.build.display.id");
        } else if (!isEmpty(_tmp = SystemPropUtils.getprop(context, "ro.build.tyd.kbstyle_version"))) {
            return "dido/" + _tmp;
        } else {
            // No marker matched, so the result is the fingerprint plus the ROM id; string
            // concatenation turns an absent property into the text null, e.g. "abc/null".
            return SystemPropUtils.getprop(context, "ro.build.fingerprint") + "/" + SystemPropUtils.getprop(context, "ro.build.rom.id");
        }
    }

    /**
     * Joins "name=value" pairs with ";" and no trailing separator, writing NA for an absent
     * property, e.g. "a=1;b=NA;c=NA"; an exception stops the loop and returns the pairs built so
     * far.
     */
    public static String getVirtualCheck(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < VIRTUAL_CHECK_PROP_NAMES.length; i++) {
                String propName = VIRTUAL_CHECK_PROP_NAMES[i];
                String propValue = SystemPropUtils.getprop(context, propName);
                sb.append(propName);
                sb.append("=");
                sb.append(propValue != null ? propValue : "NA");
                if (i < VIRTUAL_CHECK_PROP_NAMES.length - 1) {
                    sb.append(";");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 内存（RAM）数据
     *
     * @return 可用内存，总内存
     */
    public static long[] getRAMStat() {
        MemInfoUtils.MemInfo mem = MemInfoUtils.getCurrentMemInfo();
        // MemAvailable is used when the kernel reported it; zero means it was missing or
        // unreadable.
        if (mem.memAvailable != 0) {
            return new long[]{mem.memAvailable, mem.memTotal};
        }
        // Otherwise available memory is estimated as free plus buffers plus cached, e.g. 100 MB +
        // 20 MB + 300 MB gives 420 MB; all values are in bytes.
        long availableMem = mem.memFree + mem.buffers + mem.cached;
        return new long[]{availableMem, mem.memTotal};
    }

    /**
     * 存储器（ROM）数据
     *
     * @return 可用存储器，总存储器
     */
    public static long[] getROMStat() {
        // Space of the internal data partition, as {available, total} in bytes.
        return getDirectoryAvailableAndTotalSpace(Environment.getDataDirectory().getPath());
    }

    /**
     * SDcard数据
     *
     * @return 可用存储器，总存储器
     */
    public static long[] getSDCardSpace() {
        if (isSDCardMounted()) {
            return getDirectoryAvailableAndTotalSpace(Environment.getExternalStorageDirectory().getPath());
        } else {
            // Without mounted external storage, both values are zero.
            return new long[]{0, 0};
        }
    }

    /**
     * 判断SD卡是否挂载
     *
     * @return SD卡是否挂载
     */
    public static boolean isSDCardMounted() {
        try {
            // Only the plain mounted state counts; read-only mounts and every other state return
            // false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static long[] getDirectoryAvailableAndTotalSpace(String dir) {
        long[] result = new long[2];
        try {
            StatFs sf = new StatFs(dir);
            // Each count is cast to long before multiplying, because e.g. 4,000,000 blocks of 4096
            // bytes is 16,384,000,000, which is beyond int range.
            result[0] = (long) sf.getAvailableBlocks() * sf.getBlockSize();
            result[1] = (long) sf.getBlockCount() * sf.getBlockSize();
        } catch (Throwable ex) {
            // On failure the array keeps its zero entries, so callers get {0, 0}, or only the
            // first value if the second calculation failed.
            ex.printStackTrace();
        }
        return result;
    }
}
