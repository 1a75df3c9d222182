/*
 * Caches a row's avatar and nickname views and dims the nickname's background once, at
 * construction.
 */
package com.hh85.liyiquan.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class UserHolder extends RecyclerView.ViewHolder {
    public ImageView avatarImg;
    public TextView nicknameText;

    public UserHolder(View itemView) {
        super(itemView);
        avatarImg = (ImageView) itemView.findViewById(R.id.id_avatar);
        nicknameText = (TextView) itemView.findViewById(R.id.id_nickname);
        // Drawable alpha runs from 0 to 255, so 90 leaves the background about 35% opaque; the
        // layout must give this view a background, or getBackground() yields null.
        nicknameText.getBackground().setAlpha(90);
    }
}
