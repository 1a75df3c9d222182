/*
 * Builds a two-button message dialog. Builder collects the message and each button's text and
 * listener, and create fills in the layout that the dialog's constructor set. Each button closes
 * the dialog before it runs its own listener.
 */
package com.hh85.liyiquan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hh85.liyiquan.R;

/**
 * A dialog with a message and two buttons; a button runs its listener and closes the dialog.
 */
public class MyAlertDialog extends Dialog {

    public MyAlertDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_my_alert);
    }

    /**
     * The settings stay in the builder until create, so they can be given in any order, and each
     * call to create makes a new dialog from them.
     */
    public static class Builder {

        private Context context;
        private String msg;
        private String leftText, rightText;
        private View.OnClickListener leftListener, rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setLeftButton(String text, View.OnClickListener listener) {
            this.leftText = text;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(String text, View.OnClickListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        public MyAlertDialog create() {
            MyAlertDialog dialog = new MyAlertDialog(context);
            ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);
            bind(dialog, R.id.dialog_left, leftText, leftListener);
            bind(dialog, R.id.dialog_right, rightText, rightListener);
            return dialog;
        }

        /**
         * Wires one button found by id. A null listener leaves a button that only closes the
         * dialog.
         */
        private void bind(final MyAlertDialog dialog, int id, String text, final View.OnClickListener listener) {
            TextView button = dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so it closes whatever the listener then does,
                    // even if the listener throws.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }
}
