/*
 * Has the same shape as MessageMeHolder but is built on its own layout; both views are found once
 * in the constructor and reused for each bind.
 */
package com.hh85.liyiquan.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;

/** A chat row of item_message_you: the avatar and the text. */
public class MessageYouHolder extends RecyclerView.ViewHolder {

    public ImageView avatarImg;
    public TextView msgText;

    public MessageYouHolder(View itemView) {
        super(itemView);
        avatarImg = itemView.findViewById(R.id.id_avatar);
        msgText = itemView.findViewById(R.id.msg_text);
    }
}
