/*
 * Lists replies in an adapter-backed list where each row is a LinearLayout subclass that inflates
 * item_reply into itself. getView reuses a recycled row by casting it back to MyViewHolder, or
 * builds a new one. setViewContent then fills the avatar, nickname, time, text and an age label
 * with a gender icon from the ReplyData at that position.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.model.ReplyData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
    /**
     * Overwritten on every getView call, so it refers only to the most recently bound row.
     */
    private MyViewHolder holder;
    private Context context;
    private ArrayList<ReplyData> list;

    public ReplyAdapter(Context context, ArrayList<ReplyData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // getView only ever hands out MyViewHolder rows, so a recycled view from this list can
            // be cast back.
            holder = (MyViewHolder) convertView;
        } else {
            holder = new MyViewHolder(this.context);
        }
        holder.setViewContent(position);
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends LinearLayout {

        private ImageView avatar;
        private TextView nickname;
        private TextView info;
        private TextView shijian;
        private TextView replyNum;

        private TextView genderText;

        public MyViewHolder(Context context) {
            super(context);
            // Passing this as the root makes the inflated layout a child of the row and returns
            // the row itself, so the lookups below search inside it.
            View view = View.inflate(context, R.layout.item_reply, this);
            avatar = view.findViewById(R.id.id_avatar);
            nickname = view.findViewById(R.id.id_nickname);
            shijian = view.findViewById(R.id.id_shijian);
            info = view.findViewById(R.id.id_info);
            genderText=view.findViewById(R.id.id_gender);
        }

        public void setViewContent(final int position) {
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),avatar);

            // A new listener replaces the old one on each bind, so a reused row opens the page of
            // the reply now at this position.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,UserCenterActivity.class);
                    intent.putExtra("userid",list.get(position).getUid());
                    context.startActivity(intent);
                }
            });
            nickname.setText(list.get(position).getNickname());
            shijian.setText(list.get(position).getShijian());
            info.setText(list.get(position).getInfo());
            // The age gets a leading space and the suffix 岁 (years old), so nianling "30" shows "
            // 30岁".
            genderText.setText(" "+list.get(position).getNianling()+"岁");

            Drawable drawable;
            // Gender "1" picks nan_1 and any other value picks nv_1. A null gender throws on
            // equals.
            if (list.get(position).getGender().equals("1")){
                drawable = this.getResources().getDrawable(R.mipmap.nan_1);
            }else{
                drawable = this.getResources().getDrawable(R.mipmap.nv_1);
            }

            // setCompoundDrawables draws a drawable only within the bounds already set on it.
            // Without this line the icon would have zero size and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            genderText.setCompoundDrawables(drawable, null, null, null);
            genderText.setCompoundDrawablePadding(4);

        }

    }

}
