package com.meltelin.un.tool.download;

/**
 * Stand-in for the camera SDK's single-download callback: code 100 success, 101 failure, 102
 * cancelled. Called on the download's own thread.
 */
public interface UNDLRunnableListener {
    void downloadRtn(int code, UNDLRunnable runnable);
}
