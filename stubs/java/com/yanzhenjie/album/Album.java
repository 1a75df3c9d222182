/*
 * Stand-in for the Album library (com.yanzhenjie:album, see AlbumFile): a multi-choice picker over
 * the image files in the device's Pictures folder; 确定 hands the checked files, up to the
 * selectCount, to the result action.
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class Album {

    public static ImageChoice image(Activity activity) {
        return new ImageChoice(activity);
    }

    public static class ImageChoice {

        private final Activity activity;
        private int selectCount = Integer.MAX_VALUE;
        private Action<ArrayList<AlbumFile>> result;

        ImageChoice(Activity activity) {
            this.activity = activity;
        }

        public ImageChoice multipleChoice() {
            return this;
        }

        public ImageChoice camera(boolean camera) {
            return this;
        }

        public ImageChoice columnCount(int count) {
            return this;
        }

        public ImageChoice selectCount(int count) {
            selectCount = count;
            return this;
        }

        public ImageChoice onResult(Action<ArrayList<AlbumFile>> result) {
            this.result = result;
            return this;
        }

        /**
         * Unlike the library's gallery screen, this stub lists only the image files directly
         * inside the shared Pictures folder, by name, and ignores the camera and column settings.
         */
        public void start() {
            File[] found = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            final ArrayList<File> images = new ArrayList<>();
            for (File file : found == null ? new File[0] : found) {
                if (file.getName().matches("(?i).*\\.(jpe?g|png|gif|webp)")) {
                    images.add(file);
                }
            }
            String[] names = new String[images.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = images.get(i).getName();
            }
            final boolean[] checked = new boolean[names.length];
            new AlertDialog.Builder(activity)
                    .setTitle("选择图片")
                    .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checked[which] = isChecked;
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<AlbumFile> picked = new ArrayList<>();
                            // selectCount does not stop further ticks in this stub; only the first
                            // selectCount checked files, in list order, are handed on, and 取消
                            // never calls the result action.
                            for (int i = 0; i < checked.length && picked.size() < selectCount; i++) {
                                if (checked[i]) {
                                    picked.add(new AlbumFile(images.get(i).getPath()));
                                }
                            }
                            result.onAction(0, picked);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
