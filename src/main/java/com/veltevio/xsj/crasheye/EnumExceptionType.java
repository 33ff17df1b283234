/*
 * Holds a single constant, UNHANDLED, as the only exception kind defined.
 */
package com.veltevio.xsj.crasheye;

public enum EnumExceptionType {
    UNHANDLED
}
