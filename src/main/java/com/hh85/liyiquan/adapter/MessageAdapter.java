/*
 * Renders a chat thread in a RecyclerView with two bubble kinds. Messages whose type equals
 * MessageType.ME use item_message_me, and all others use item_message_you. Both kinds load the
 * sender's avatar through ImageLoader and show the message text. Only the other party's bubble
 * gets an avatar click, which opens UserCenterActivity with that sender's uid and nickname.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.holder.MessageMeHolder;
import com.hh85.liyiquan.holder.MessageYouHolder;
import com.hh85.liyiquan.model.MessageModel;
import com.hh85.liyiquan.utils.MessageType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<MessageModel> datalist;

    public MessageAdapter(Context context, ArrayList<MessageModel> datalist){
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than ME, unknown values included, maps to view type 1. A null from
        // getType throws here, because equals is called on it.
        if (datalist.get(position).getType().equals(MessageType.ME)){
            return 0;
        }else{
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==0){
            return new MessageMeHolder(LayoutInflater.from(context).inflate(R.layout.item_message_me,parent,false));
        }else{
            return new MessageYouHolder(LayoutInflater.from(context).inflate(R.layout.item_message_you,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // This uses the same test as onCreateViewHolder, so the cast matches the holder class
        // built for this view type.
        if(getItemViewType(position)==0){
            MessageMeHolder messageMeHolder=(MessageMeHolder) holder;
            ImageLoader.getInstance().displayImage(datalist.get(position).getAvatar(),messageMeHolder.avatarImg);
            messageMeHolder.msgText.setText(datalist.get(position).getMsg());
        }else {
            MessageYouHolder messageyouHolder=(MessageYouHolder) holder;
            ImageLoader.getInstance().displayImage(datalist.get(position).getAvatar(),messageyouHolder.avatarImg);
            messageyouHolder.msgText.setText(datalist.get(position).getMsg());
            // Set on every bind so that a recycled holder points at its new message. The captured
            // position is looked up again when the avatar is tapped.
            messageyouHolder.avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, UserCenterActivity.class);
                    intent.putExtra("userid",datalist.get(position).getUid());
                    intent.putExtra("nickname",datalist.get(position).getNickname());
                    context.startActivity(intent);
                }
            });
                }
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

}
