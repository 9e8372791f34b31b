/*
 * Checks how X1File derives its name and type from a location string, and how its equals compares
 * two files.
 */
package com.meltelin.un.tool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class X1FileTest {

    @Test
    public void nameAndTypeComeFromTheLocation() {
        // An upper-case MP4 extension still gives TYPE_VIDEO.
        X1File video = new X1File("/mnt/video/20240101_120000.MP4");
        assertEquals("20240101_120000.MP4", video.getName());
        assertEquals(X1File.TYPE_VIDEO, video.getType());

        // The expected name drops everything up to and including the '&', not only the directory
        // part.
        X1File photo = new X1File("/mnt/x&20240101_120000.jpg");
        assertEquals("20240101_120000.jpg", photo.getName());
        assertEquals(X1File.TYPE_PHOTO, photo.getType());

        // Another extension, and no extension at all, both give TYPE_PHOTO, so photo is the
        // fallback type.
        assertEquals(X1File.TYPE_PHOTO, new X1File("clip.avi").getType());
        assertEquals(X1File.TYPE_PHOTO, new X1File("clip").getType());
    }

    @Test
    public void filesAreEqualByNonEmptyName() {
        // Only the name counts: two files in different directories with the same name are equal.
        assertTrue(new X1File("/a/20240101.mp4").equals(new X1File("/b/20240101.mp4")));
        assertFalse(new X1File("/a/20240101.mp4").equals(new X1File("/a/20240102.mp4")));
        // A location ending in '/' leaves an empty name, and such a file is not equal even to
        // itself.
        X1File unnamed = new X1File("/a/");
        assertFalse(unnamed.equals(unnamed));
    }
}
