/*
 * Shared constants, plus a mutable static file list that any class can read or replace.
 */
package com.torneren.V3.car;

import com.meltelin.un.tool.model.X1File;

import java.util.List;

/**
 * Dash Camera constant collections.
 */
public class CarConstants {

    public static List<X1File> cachedFiles;
    /**
     * Taken from the JVM system property when it is set, otherwise from the built-in default.
     */
    public static final String SERVER_URL = System.getProperty("torneren.server.url", "http://192.168.100.1:80");
    public static final String FILE_PREFIX = "CDR_V3_";
    public static final String FULL_IMAGE_FILE = "full_img.fex";
}
