package com.veltevio.xsj.crasheye;

import com.veltevio.xsj.crasheye.util.TaskManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Sends the saved record files.
 */
public class DataFlusher {

    /**
     * On the task thread, posts each record file to the report server and deletes it once sent.
     * A file that fails to send is kept for the next time.
     */
    public void send() {
        TaskManager.getInstance().postImmediately(new Runnable() {
            @Override
            public void run() {
                synchronized (DataFlusher.class) {
                    File[] files = new File(Properties.FILES_PATH).listFiles(new CrasheyeFileFilter());
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        try {
                            String data = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                            // An empty file is still being written.
                            if (data.length() > 0
                                    && new NetSender().sendBlocking(null, data, false).getSentSuccessfully()) {
                                file.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
