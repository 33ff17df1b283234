package com.veltevio.xsj.crasheye;

import com.veltevio.xsj.crasheye.util.TaskManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
                            byte[] bytes = new byte[(int) file.length()];
                            DataInputStream in = new DataInputStream(new FileInputStream(file));
                            try {
                                in.readFully(bytes);
                            } finally {
                                in.close();
                            }
                            String data = new String(bytes, "UTF-8");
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
