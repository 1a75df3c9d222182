/*
 * Shows the user's message inbox as a list of MessageItemModel rows fetched from the server, plus
 * two fixed links at the top: a customer service chat and the RenwuActivity screen. The list is
 * reloaded on every onResume and on pull-to-refresh, and each reply replaces the rows. Tapping a
 * row routes by its type string to a web page, a chat, or the visitor screen. A "msg" row whose
 * locks value is not 1 opens a confirm dialog first, and unLock asks the server to unlock it
 * before opening the chat. Unlike the other fragments, the view, list and adapter are rebuilt on
 * each onCreateView.
 */
package com.hh85.liyiquan.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.WebActivity;
import com.hh85.liyiquan.activity.im.ChatActivity;
import com.hh85.liyiquan.activity.renwu.RenwuActivity;
import com.hh85.liyiquan.activity.user.VisitorActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.model.MessageItemModel;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.utils.FnRequestUtils;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

    private View rootView;
    private FnRequestUtils fnRequestUtils;
    private TextView kefuText;//客服
    private TextView renwuText;//人物
    private MyRefreshLayout myRefreshLayout;
    private BaseAdapter baseAdapter;
    private ListView listView;
    private AppTools mTools;
    private ArrayList<MessageItemModel> datalist;
    /**
     * Nothing here changes page from 1, so every loadData reply clears the list before refilling
     * it.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew each time, so initView runs again and datalist and baseAdapter are
        // replaced with fresh objects.
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        mTools = new AppTools(getActivity());
        fnRequestUtils = new FnRequestUtils(getActivity());
        initView();
        return rootView;
    }

    private void initView() {
        this.kefuText = (TextView) rootView.findViewById(R.id.id_kefu);
        this.kefuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Customer service is opened as a chat with the fixed user id "1".
                intent.putExtra("userid", "1");
                intent.putExtra("nickname", "客服");
                startActivity(intent);
            }
        });

        this.renwuText = (TextView) rootView.findViewById(R.id.id_renwu);
        this.renwuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RenwuActivity.class);
                startActivity(intent);
            }
        });

        this.myRefreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.refresh);
        this.myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears and notifies at once so the list empties, starts a new load, then hides
                // the spinner right away instead of waiting for the reply.
                datalist.clear();
                baseAdapter.notifyDataSetChanged();
                loadData();
                myRefreshLayout.setRefreshing(false);
            }
        });

        this.datalist = new ArrayList<>();

        //定义适配器
        baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position, not the model; click handling reads datalist directly
                // instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row keeps the old values, so every view below is set on both branches
                // to avoid showing another row's lock icon or badge.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message, parent, false);
                }

                ImageView iv_lock = convertView.findViewById(R.id.id_lock);
                // locks equal to 1 means unlocked: the icon is hidden, and the click handler opens
                // the chat directly. Any other value shows the lock.
                if (datalist.get(position).getLocks() == 1) {
                    iv_lock.setVisibility(View.GONE);
                } else {
                    iv_lock.setVisibility(View.VISIBLE);
                }

                ImageView iv_cover = convertView.findViewById(R.id.id_cover);
                TextView tv_title = convertView.findViewById(R.id.id_title);
                TextView tv_msg = convertView.findViewById(R.id.id_msg);
                TextView tv_time = convertView.findViewById(R.id.id_time);
                TextView tv_noread = convertView.findViewById(R.id.id_noread);
                ImageLoader.getInstance().displayImage(datalist.get(position).getCover(), iv_cover);
                tv_title.setText(datalist.get(position).getTitle());
                tv_msg.setText(datalist.get(position).getLast_msg());
                tv_time.setText(datalist.get(position).getTime());
                // A count of 0 hides the badge. Otherwise the count is shown, with + "" turning
                // the int into text, since setText(int) would treat it as a string resource id.
                if(datalist.get(position).getNoread() == 0){
                    tv_noread.setVisibility(View.GONE);
                }else{
                    tv_noread.setVisibility(View.VISIBLE);
                    tv_noread.setText(datalist.get(position).getNoread() + "");
                }

                return convertView;
            }
        };
        this.listView = (ListView) rootView.findViewById(R.id.msg_list);
        this.listView.setAdapter(baseAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows whose type matches none of these cases do nothing when tapped.
                switch (datalist.get(position).getType()) {
                    case "hongniang":
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", "https://app.sample-host.example/index/hongniang");
                        startActivity(intent);
                        break;
                    case "msg":
                        if (datalist.get(position).getLocks() == 1) {
                            Intent messageIntent = new Intent(getActivity(), ChatActivity.class);
                            messageIntent.putExtra("userid", datalist.get(position).getSend_uid());
                            messageIntent.putExtra("nickname", datalist.get(position).getTitle());
                            messageIntent.putExtra("avatar", datalist.get(position).getCover());
                            startActivity(messageIntent);
                        } else {
                            // Confirming passes this row's id, sender id, title and cover to
                            // unLock; cancelling just closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("解锁本条消息需要一个金币，确定解锁码？");
                            builder.setPositiveButton("确定解锁", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    unLock(datalist.get(position).getId(), datalist.get(position).getSend_uid(), datalist.get(position).getTitle(), datalist.get(position).getCover());
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }
                        break;
                    case "reply":
                        Intent replyIntent = new Intent(getActivity(), WebActivity.class);
                        // The current user's uid is appended to the page URL as a query parameter.
                        replyIntent.putExtra("url", "https://app.sample-host.example/notice/index?uid=" + mTools.getSharedVal("uid"));
                        startActivity(replyIntent);
                        break;
                    case "visitor":
                        Intent visitorIntent = new Intent(getActivity(), VisitorActivity.class);
                        startActivity(visitorIntent);
                        break;
                }
            }
        });
    }

    /**
     * 支付金币解锁消息
     */
    private void unLock(String id, final String uid, final String title, final String avatar) {
        // Sends the current user's uid and auth, the sender as userid, and the message id.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        params.put("userid", uid);
        params.put("id", id);
        App.getUrlData("https://app.sample-host.example/message/unlock", new IGetUrlData() {
            @Override
            public void getData(String response) {
                try {
                    JSONObject resObject = new JSONObject(response);
                    int status = resObject.getInt("status");
                    // On status 1 the chat opens with the sender's id, title and cover. Otherwise
                    // the server's msg is shown as a toast. The row's locks value is not changed
                    // here, so it only updates when the list is reloaded, such as by the onResume
                    // that runs on returning from the chat.
                    if (status == 1) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("userid", uid);
                        intent.putExtra("nickname", title);
                        intent.putExtra("avatar", avatar);
                        startActivity(intent);
                    } else {
                        mTools.showTost(resObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void errorInfo(String errorInfo) {

            }
        }, params);
    }


    /**
     * Unlike the unlock call, this reply is a bare JSON array of rows with no status wrapper.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        App.getUrlData("https://app.sample-host.example/message/index", new IGetUrlData() {
            @Override
            public void getData(String response) {
                // Clearing inside the reply rather than before the request means two overlapping
                // loads, such as onResume and a refresh, each replace the list instead of adding
                // their rows twice.
                if (page == 1) {
                    datalist.clear();
                }

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MessageItemModel messageItemModel = new MessageItemModel();
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        messageItemModel.setTitle(itemObject.getString("title"));
                        messageItemModel.setCover(itemObject.getString("cover"));
                        messageItemModel.setLast_msg(itemObject.getString("msg"));
                        messageItemModel.setNoread(itemObject.getInt("noread"));
                        messageItemModel.setTime(itemObject.getString("time"));
                        messageItemModel.setLocks(itemObject.getInt("locks"));
                        messageItemModel.setId(itemObject.getString("id"));
                        Log.i("TAG", "时间" + itemObject.getString("time"));
                        String messageType = itemObject.getString("type");
                        messageItemModel.setType(messageType);

                        // Only "msg" rows carry sender and receiver ids; other types leave them
                        // unset, and only the "msg" branch of the click handler reads send_uid.
                        if (messageType.equals("msg")) {
                            messageItemModel.setSend_uid(itemObject.getString("send_uid"));
                            messageItemModel.setReceive_uid(itemObject.getString("receive_uid"));
                        }

                        datalist.add(messageItemModel);
                    }
                    // Notified once after the whole array is parsed. A bad entry throws to the
                    // catch, so the rows added before it stay in datalist without a notify.
                    baseAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String errorInfo) {

            }
        }, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the list always reflects
        // the server after a chat or unlock.
        loadData();
        Log.i("TAG", "重新打开界面");
    }
}
