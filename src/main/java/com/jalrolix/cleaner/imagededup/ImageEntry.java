/*
 * Mutable holder for one image's MediaStore fields plus its computed hash and monochrome flag.
 */
package com.jalrolix.cleaner.imagededup;

final public class ImageEntry {
    public String path;
    public long dateTaken;
    public long size;
    public long hash;
    public int width;
    public int height;
    public int mediaId;
    public boolean monochrome;
}
