/*
 * Private chat with one other user, whose id, nickname and avatar arrive as intent extras.
 * onCreate reads those extras, then initHeader wires the back and report buttons, initView builds
 * the input and the message list, and loadData fetches the first page of history from the server.
 * Sending goes through addMsgData, which posts the text and, only when the server answers status
 * 1, calls addData to put the message at the front of the list and then clears the input. Both
 * requests fill datalist, which the adapter shares, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.hh85.liyiquan.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.user.JubaoActivity;
import com.hh85.liyiquan.adapter.MessageAdapter;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.model.MessageModel;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.utils.MessageType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    private RecyclerView listView;
    private AppTools mTools;
    private String userid;
    private String nickname;
    private String avatar;
    private EditText msgText;
    private Button sendBtn;
    private MessageAdapter messageAdapter;
    private ArrayList<MessageModel> datalist;
    /**
     * Page number sent with the history request. loadData clears datalist only when it is 1, and
     * nothing in this class moves it off 1.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mTools=new AppTools(this);

        userid=getIntent().getStringExtra("userid");
        nickname=getIntent().getStringExtra("nickname");
        avatar=getIntent().getStringExtra("avatar");

        // Order matters: initHeader reads nickname for the title, and initView must create
        // datalist and the adapter before the loadData callback fills them.
        initHeader();
        initView();
        loadData();
    }

    private void initHeader() {
        LinearLayout backBtn=(LinearLayout)this.findViewById(R.id.nav_back);
        backBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        }));
        TextView navTitle=(TextView)this.findViewById(R.id.nav_title);
        navTitle.setText(nickname);
        TextView navRightBtn=(TextView)this.findViewById(R.id.nav_right);
        navRightBtn.setText("举报");
        navRightBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen gets the other user's id, the same id the chat requests use.
                Intent intent=new Intent(ChatActivity.this,JubaoActivity.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        }));
    }

    //初始化视图
    private void initView(){
        msgText=findViewById(R.id.id_msg);
        msgText.setOnEditorActionListener((new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send IME action sends the message. Returning false leaves the action
                // unconsumed, so the system's default handling still runs.
                if (actionId== EditorInfo.IME_ACTION_SEND){
                    addMsgData();
                }
                return false;
            }
        }));
        sendBtn=(Button)findViewById(R.id.id_send);
        sendBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMsgData();
            }
        }));

        datalist=new ArrayList<>();
        messageAdapter=new MessageAdapter(this,datalist);

        listView=(RecyclerView)findViewById(R.id.msg_list);
        // The third argument, true, is reverseLayout: item 0 is drawn at the bottom. This is why a
        // sent message is inserted at index 0, while history rows are appended in the order the
        // reply lists them.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(messageAdapter);

        // This runs while datalist is still empty, so it targets position 0, which is the bottom
        // of the reversed list.
        linearLayoutManager.scrollToPositionWithOffset(datalist.size(),0);
    }

    private void addMsgData(){
        // Only empty text gets the empty-message toast; a single character is sent.
        if(msgText.getText().length()<1){
            mTools.showTost("消息不能为空");
            return;
        }
        // The request carries the sender's uid and auth from shared values, plus the receiver id
        // and the raw input text.
        HashMap<String,String> param=new HashMap<>();
        param.put("uid",mTools.getSharedVal("uid"));
        param.put("auth",mTools.getSharedVal("auth"));
        param.put("userid",userid);
        param.put("msg",msgText.getText().toString());
        String url="https://app.example/message/add";
        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int status=jsonObject.getInt("status");
                    if(status==1){
                        JSONObject imobj=new JSONObject();
                        imobj.put("conversation_type","PRIVATE");
                        imobj.put("receive_uid",userid);
                        imobj.put("msg",msgText.getText().toString());
                        imobj.put("msg_type","TXT");

                        // addData reads msgText again, so it must run before the field is cleared
                        // on the next line. Swapping the two lines would add an empty message.
                        addData();
                        msgText.setText("");
                    }else{
                        // Any status other than 1 shows the server's msg in a dialog. The input
                        // text is kept, so the user can send it again.
                        String msg =jsonObject.getString("msg");
                        AlertDialog.Builder tishi=new AlertDialog.Builder(ChatActivity.this)
                                .setMessage(msg)
                                .setPositiveButton("确定",null);
                        tishi.show();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks status or msg, only prints the stack
                    // trace. The user sees nothing and the text stays in the box.
                    e.printStackTrace();
                }
            }

            // Network errors leave both the list and the input unchanged and show no message.
            @Override
            public void errorInfo(String error) {

            }
        },param);

    }

    /**
     * Builds the local user's own message from the shared uid, nickname and avatar and the current
     * input text, with type ME. It is inserted at index 0, so it appears at the bottom of the
     * reversed list.
     */
    private void addData(){
        MessageModel model=new MessageModel();
        model.setUid(mTools.getSharedVal("uid"));
        model.setNickname(mTools.getSharedVal("nickname"));
        model.setAvatar(mTools.getSharedVal("avatar"));
        model.setType(MessageType.ME);
        model.setMsg(msgText.getText().toString());
        datalist.add(0,model);
        messageAdapter.notifyDataSetChanged();
    }

    private void loadData(){
        HashMap<String,String> param=new HashMap<>();
        param.put("uid",mTools.getSharedVal("uid"));
        param.put("userid",userid);
        // The page number is sent as a string; with page 1 the value is "1".
        param.put("page",""+page);
        String url="https://app.example/message/view";
        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int status=jsonObject.getInt("status");
                    if(status==1){
                        // Page 1 replaces the list; any other page would be appended to the rows
                        // already shown.
                        if(page==1){
                            datalist.clear();
                        }
                        JSONArray tuijianArray=jsonObject.getJSONArray("result");
                        for (int i = 0; i <tuijianArray.length(); i++) {
                            MessageModel model=new MessageModel();
                            JSONObject childJson=tuijianArray.getJSONObject(i);

                            model.setUid(childJson.getString("uid"));
                            model.setAvatar(childJson.getString("avatar"));
                            model.setNickname(childJson.getString("nickname"));
                            model.setMsg(childJson.getString("msg"));
                            Log.i("TAG",childJson.getString("msg"));

                            // Only the exact string "me" marks a row as the local user's. Any
                            // other value, including "Me", becomes YOUR.
                            if(childJson.getString("type").equals("me")){
                                model.setType(MessageType.ME);
                            }else{
                                model.setType(MessageType.YOUR);
                            }
                            datalist.add(model);
                        }
                        messageAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A row missing any key stops the loop. Rows parsed before it stay in
                    // datalist, but notifyDataSetChanged is skipped, so the adapter is not told
                    // about them here.
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String error) {

            }
        },param);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
