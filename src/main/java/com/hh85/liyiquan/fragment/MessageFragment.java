/*
 * Message tab that puts one of two child fragments into the fragment_box container: chat when
 * segment 0 is selected, the group list for any other segment. The "kefu" text opens a private
 * chat with target id "1" through RongIM, but only when AppTools reports a logged-in user.
 * onCreateView builds the view and both child fragments, and onActivityCreated, which runs after
 * it, adds the chat fragment and connects the segment control.
 */
package com.hh85.liyiquan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.helper.AppTools;

import io.rong.imkit.RongIM;

public class MessageFragment extends Fragment {

    /**
     * Static, so it is shared by all instances; each onCreateView overwrites it, and
     * onActivityCreated reads it.
     */
    private static View rootView;
    private SegmentControlView mSegmentControlView;
    private MessageChatFragment  messageChatFragment;
    private MessageGroupFragment messageGroupFragment;
    private TextView kefu;
    private AppTools mTools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mTools = new AppTools(getActivity());
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // Both child fragments are created anew each time the view is created, so switching
        // segments reuses these two objects.
        messageChatFragment = new MessageChatFragment();
        messageGroupFragment = new MessageGroupFragment();
        kefu = (TextView) rootView.findViewById(R.id.kefu);
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the chat is not opened and only a toast is shown.
                if(mTools.checkLogin()) {
                    RongIM.getInstance().startPrivateChat(getActivity(), "1", "在线客服");
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's fragment manager, so fragment_box is looked up in the activity's
        // views, which include rootView by this point; the chat fragment is added as the initial
        // content.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_box, messageChatFragment);
        transaction.commit();

        mSegmentControlView = (SegmentControlView) rootView.findViewById(R.id.scv);
        mSegmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // replace removes whatever fragment is in fragment_box, so only one of the two is
                // attached at a time.
                if (newSelectedIndex == 0) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_box, messageChatFragment);
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_box, messageGroupFragment);
                    transaction.commit();
                }
            }
        });
    }
}
