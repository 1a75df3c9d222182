/*
 * Stand-in for the Album library (com.yanzhenjie:album; the served 2.0.2 needs a support library
 * that no registry serves): one picked file.
 */
package com.yanzhenjie.album;

public class AlbumFile {

    private final String path;

    AlbumFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
