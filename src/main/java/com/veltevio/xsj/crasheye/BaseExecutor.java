/*
 * Empty base type with no members, extended by BaseDataSaver.
 */
package com.veltevio.xsj.crasheye;

class BaseExecutor {
}
