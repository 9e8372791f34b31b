/*
 * Queue state (pending, current) is guarded by the instance lock. downloadStartRtn and finish run
 * as posts on the main Looper and compare current with their runnable. exitDownload nulls current
 * and reports the cancel itself, so that runnable's later finish returns silently. After each
 * finish the next pending file starts before the idle check, so downloadallSuccess needs both an
 * empty queue and no running transfer.
 */
package com.meltelin.un.tool.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera SDK's download queue: one UNDLRunnable at a time on a worker thread,
 * callbacks on the main thread. A request for a name already queued or running is ignored.
 * downloadallSuccess follows a success only when nothing is left to do.
 */
public class UNDLTool {

    private static UNDLTool instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UNDLFile> pending = new ArrayList<UNDLFile>();
    private UNDLRunnable current;
    private UNDLToolCallbackListener listener;

    public static synchronized UNDLTool getInstance() {
        if (instance == null) {
            instance = new UNDLTool();
        }
        return instance;
    }

    public void setCallbackListener(UNDLToolCallbackListener listener) {
        this.listener = listener;
    }

    public synchronized void downloadFile(UNDLFile file) {
        if (current != null && current.file.name.equals(file.name)) {
            return;
        }
        for (UNDLFile f : pending) {
            if (f.name.equals(file.name)) {
                return;
            }
        }
        pending.add(file);
        startNext();
    }

    /** Stops the running transfer, which is reported as cancelled, and drops the waiting ones. */
    public synchronized void exitDownload() {
        pending.clear();
        if (current != null) {
            current.cancelled = true;
            final String name = current.file.name;
            current = null;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.downloadCancelRtn(name);
                    }
                }
            });
        }
    }

    /** Starts the waiting transfers again if none is running. */
    public synchronized void onResumeDownload() {
        startNext();
    }

    private synchronized void startNext() {
        if (current != null || pending.isEmpty()) {
            return;
        }
        final UNDLFile file = pending.remove(0);
        final UNDLRunnable runnable = new UNDLRunnable(file, new UNDLRunnableListener() {
            @Override
            public void downloadRtn(int code, UNDLRunnable r) {
                finish(r, code);
            }
        }) {
            @Override
            void onProgress(final float progress) {
                if (cancelled) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.downloadProgressRtn(file.name, progress);
                        }
                    }
                });
            }
        };
        current = runnable;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && isCurrent(runnable)) {
                    listener.downloadStartRtn(file.name);
                }
            }
        });
        Thread thread = new Thread(runnable, "UNDL-" + file.name);
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized boolean isCurrent(UNDLRunnable r) {
        return current == r;
    }

    private void finish(final UNDLRunnable r, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (UNDLTool.this) {
                    if (current != r) {
                        return; // cancelled by exitDownload, already reported
                    }
                    current = null;
                }
                String name = r.file.name;
                if (listener != null) {
                    if (code == UNDLRunnable.RESULT_SUCCESS) {
                        listener.downloadSuccessRtn(name);
                    } else if (code == UNDLRunnable.RESULT_CANCEL) {
                        listener.downloadCancelRtn(name);
                    } else {
                        listener.downloadFailRtn(name);
                    }
                }
                boolean idle;
                synchronized (UNDLTool.this) {
                    startNext();
                    idle = current == null && pending.isEmpty();
                }
                if (idle && code == UNDLRunnable.RESULT_SUCCESS && listener != null) {
                    listener.downloadallSuccess(name);
                }
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
