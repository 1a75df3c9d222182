/*
 * Lays out a post's photos in a grid adapter and sizes every cell by how many photos the post has.
 * Two parallel lists come in, full images and thumbnails, matched by index. getView inflates or
 * reuses layout_photo_one and reads the screen width from the window manager. It then picks the
 * cell width, cell height and image source from the photo count: one photo shows the full image,
 * and two or more show thumbnails.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hh85.liyiquan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DongtaiPhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> photoData;
    /**
     * Indexed in step with photoData. When there are two or more photos, it must hold at least as
     * many entries as photoData, because positions run up to photoData's size.
     */
    private ArrayList<String> thumData;

    public DongtaiPhotoAdapter(Context context, ArrayList<String> thumdata, ArrayList<String> imgdata){
        this.context = context;
        thumData = thumdata;
        photoData = imgdata;
    }

    @Override
    public int getCount() {
        // The count comes from the full-image list alone.
        return photoData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.layout_photo_one,parent,false);
        }

        ImageView id_img=convertView.findViewById(R.id.id_img);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels drives the multi-photo cell widths below.
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        // Switches on the total photo count, not the position, so every cell in one post gets the
        // same size. On a 1080-pixel-wide screen, two photos give cells 1080/2-30 = 510 wide by
        // 300 high. Three or more give 1080/3-50 = 310 wide by 200 high.
        switch (photoData.size()){
            case 1:
                ViewGroup.LayoutParams vgp1 = id_img.getLayoutParams();
                // A single photo gets a fixed 400-pixel width and loads the full image rather than
                // the thumbnail. Its height stays at whatever the layout params already hold.
                vgp1.width = 400;
                id_img.setLayoutParams(vgp1);
                ImageLoader.getInstance().displayImage(photoData.get(position),id_img);
                break;
            case 2:
                ViewGroup.LayoutParams vgp2 = id_img.getLayoutParams();
                vgp2.width = width/2-30;
                vgp2.height = 300;
                id_img.setLayoutParams(vgp2);
                ImageLoader.getInstance().displayImage(thumData.get(position),id_img);
                break;
            case 3:
                ViewGroup.LayoutParams vgp3 = id_img.getLayoutParams();
                vgp3.width = width/3-50;
                vgp3.height = 200;
                id_img.setLayoutParams(vgp3);
                ImageLoader.getInstance().displayImage(thumData.get(position),id_img);
                break;
            default:
                ViewGroup.LayoutParams vgp = id_img.getLayoutParams();
                vgp.width = width/3-50;
                vgp.height = 200;
                id_img.setLayoutParams(vgp);
                ImageLoader.getInstance().displayImage(thumData.get(position),id_img);
                break;
        }

        return convertView;
    }
}
