package com.meltelin.un.tool.download;

/**
 * Stand-in for the camera SDK's download request: fetch url into dir/name (size in bytes, 0 if
 * unknown).
 */
public class UNDLFile {

    final String name;
    final String url;
    final String dir;
    final long size;

    public UNDLFile(String name, String url, String dir) {
        this(name, url, dir, 0);
    }

    public UNDLFile(String name, String url, String dir, long size) {
        this.name = name;
        this.url = url;
        this.dir = dir;
        this.size = size;
    }
}
