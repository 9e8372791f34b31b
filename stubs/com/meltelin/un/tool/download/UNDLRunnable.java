/*
 * run blocks its calling thread and hands the result code to the listener on that same thread.
 * cancelled is checked after each read of up to 64 KB and again after the loop. onProgress fires
 * in steps of at least 1%, and only when the response length or the request's size gives a
 * positive total.
 */
package com.meltelin.un.tool.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Stand-in for the camera SDK's single download: fetches the file's URL into dir/name_DLTMP, then
 * renames it to dir/name, replacing an older copy, and reports 100 (success), 101 (failure) or 102
 * (cancelled). A failed or cancelled transfer leaves its _DLTMP file. Only the stand-in camera on
 * this machine (a loopback address) is reached.
 */
public class UNDLRunnable implements Runnable {

    static final int RESULT_SUCCESS = 100;
    static final int RESULT_FAIL = 101;
    static final int RESULT_CANCEL = 102;

    final UNDLFile file;
    private final UNDLRunnableListener listener;
    volatile boolean cancelled;

    public UNDLRunnable(UNDLFile file, UNDLRunnableListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        int code = download();
        UNDLLog.d(file.name + " -> " + code);
        if (listener != null) {
            listener.downloadRtn(code, this);
        }
    }

    /** Called with the fraction done when it has grown by at least 1%. */
    void onProgress(float progress) {
    }

    private int download() {
        File target = new File(file.dir, file.name);
        File tmp = new File(file.dir, file.name + "_DLTMP");
        HttpURLConnection conn = null;
        try {
            URL url = new URL(file.url);
            if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                UNDLLog.d("not the stand-in camera: " + file.url);
                return RESULT_FAIL;
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAIL;
            }
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : file.size;
            target.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                float reported = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancelled) {
                        return RESULT_CANCEL;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0 && (float) done / total - reported >= 0.01f) {
                        reported = Math.min(1f, (float) done / total);
                        onProgress(reported);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return RESULT_CANCEL;
            }
            if (target.exists()) {
                target.delete();
            }
            return tmp.renameTo(target) ? RESULT_SUCCESS : RESULT_FAIL;
        } catch (IOException e) {
            UNDLLog.d(file.url + ": " + e);
            return cancelled ? RESULT_CANCEL : RESULT_FAIL;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
