package com.veltevio.xsj.crasheye;

/**
 * The kind of a record; Properties.getSeparator names it after each record.
 */
public enum EnumActionType {
    error,
    trstart,
    trstop,
    ping
}
