package com.veltevio.xsj.crasheye;

/**
 * Dump type of an error report.
 */
public enum EnumErrorType {
    java,
    script
}
