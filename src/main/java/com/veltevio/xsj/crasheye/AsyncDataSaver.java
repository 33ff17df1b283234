/*
 * Appends JSON lines to files and reports each outcome to Crasheye.crasheyeCallback. The
 * one-argument save picks a new file from CrasheyeFileFilter.createNewFile(), while the
 * two-argument form appends to a given path. Both delegate to the three-argument form without
 * blocking. All three are synchronized on the saver instance.
 */
package com.veltevio.xsj.crasheye;

import com.veltevio.xsj.crasheye.util.TaskManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AsyncDataSaver extends BaseDataSaver {
    @Override
    public synchronized void save(final String jsonData) {
        // Each call creates a new file name, so records saved through this overload never share a
        // file.
        save(jsonData, CrasheyeFileFilter.createNewFile());
    }

    public synchronized void save(final String jsonData, final String fileFullPath) {
        save(jsonData, fileFullPath, false);
    }

    /**
     * With blocking, the write runs on the calling thread and the data is on disk when save
     * returns. Otherwise it runs on the TaskManager task, so save returns before the data is on
     * disk, and the lock covers only posting the task.
     */
    public synchronized void save(final String jsonData, final String fileFullPath, boolean blocking) {
        Runnable t = new Runnable() {
            @Override
            public void run() {

                boolean flushData = false;
                boolean failed = false;
                File file = new File(fileFullPath);
                DataSaverResponse dsr = new DataSaverResponse(jsonData, file.getAbsolutePath());
                BufferedWriter writer = null;
                // A failure to create the file is only printed; if the file still cannot be opened
                // below, the IOException is reported as a failed save.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Opening in append mode keeps earlier records in the file. The lines from
                // toJsonLine carry their own separator, so appended records stay apart.
                try {
                    // Append the data to the file
                    writer = new BufferedWriter(
                            new FileWriter(file, true));
                    writer.append(jsonData);
                    writer.flush();
                    writer.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Marking the failure stops the finally block from reporting success too, so
                    // the callback gets one response for each save.
                    failed = true;
                    dsr.setException(e);
                    dsr.setSavedSuccessfully(false);
                    if (Crasheye.crasheyeCallback != null) {
                        Crasheye.crasheyeCallback.dataSaverResponse(dsr);
                    }
                } finally {
                    // On success the writer was already closed in the try block, and closing again
                    // has no effect. An error here is only printed and does not change the
                    // reported outcome.
                    try {
                        if (writer != null)
                            writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // a failed write has already been reported
                    if (!failed) {
                        dsr.setSavedSuccessfully(true);
                        if (Crasheye.crasheyeCallback != null) {
                            Crasheye.crasheyeCallback.dataSaverResponse(dsr);
                        }
                    }
                    if(flushData){
                        new DataFlusher().send();
                    }
                }
            }
        };

        if (blocking) {
            t.run();
        } else {
            TaskManager.getInstance().postImmediately(t);
        }

    }

}
