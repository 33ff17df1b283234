package com.veltevio.xsj.crasheye;

/**
 * LogLevel's used for log prints
 */
public enum CrasheyeLogLevel {
    /**
     * Ordinals follow this order, so reordering changes any comparison made by ordinal.
     */
    Verbose,
    Debug,
    Info,
    Warning,
    Error
}
