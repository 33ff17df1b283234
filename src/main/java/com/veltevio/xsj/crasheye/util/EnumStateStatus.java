/*
 * Three status constants, ON, OFF and NA, with no other members.
 */
package com.veltevio.xsj.crasheye.util;

public enum EnumStateStatus {
    ON,
    OFF,
    NA
}
