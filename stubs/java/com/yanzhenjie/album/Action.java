/*
 * Stand-in for the Album library (com.yanzhenjie:album, see AlbumFile): the picker's result.
 */
package com.yanzhenjie.album;

public interface Action<T> {
    void onAction(int requestCode, T result);
}
