/*
 * Default saver whose save takes JSON and stores nothing; AsyncDataSaver overrides it.
 */
package com.veltevio.xsj.crasheye;

public class BaseDataSaver extends BaseExecutor {
    public synchronized void save(final String jsonData) {

    }
}
