package com.meltelin.un.tool.download;

/**
 * Stand-in for the camera SDK's download queue callbacks, called on the main thread. The argument
 * is the name given to UNDLFile; progress is a fraction from 0 to 1.
 */
public interface UNDLToolCallbackListener {
    void downloadStartRtn(String path);

    void downloadProgressRtn(String path, float progress);

    void downloadSuccessRtn(String path);

    void downloadFailRtn(String path);

    void downloadCancelRtn(String path);

    void downloadallSuccess(String path);
}
