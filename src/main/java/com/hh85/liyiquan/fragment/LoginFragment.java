/*
 * Login form that checks the phone number and password lengths and then posts the username and an
 * MD5 hash of the password to the server. On status 1, it stores uid, auth, imToken, nickname and
 * avatar through AppTools, binds the push alias to the uid, connects the chat client with imToken,
 * and finishes the host activity with RESULT_OK. Rejected logins, unreadable replies and network
 * errors each show a toast and leave the screen open.
 */
package com.hh85.liyiquan.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.helper.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    private Activity context;
    private AppTools mTools;
    private RequestQueue mQueue;

    private EditText usernameText;
    private EditText passwordText;
    private Button loginBtn;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();

        // The view is kept in a field, so initView, which also creates the request queue, runs
        // only on the first onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mQueue is assigned in initView, which runs on the first onCreateView.
        mQueue.stop();
    }

    private void initView() {
        mQueue = Volley.newRequestQueue(getActivity());
        mTools = new AppTools(getActivity());
        usernameText = (EditText) rootView.findViewById(R.id.id_username);
        usernameText.setCompoundDrawablePadding(4);

        passwordText = (EditText) rootView.findViewById(R.id.id_password);
        passwordText.setCompoundDrawablePadding(4);

        loginBtn = (Button) rootView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts characters, not digits: 9 characters are rejected and an
                // 11-digit phone number passes.
                if (usernameText.getText().length() < 10) {
                    Toast.makeText(getActivity(), "手机号码错误", Toast.LENGTH_SHORT).show();
                } else {
                    // Passwords shorter than 6 characters are refused before any request is made.
                    if (passwordText.getText().length() < 6) {
                        Toast.makeText(getActivity(), "密码不少于6位", Toast.LENGTH_SHORT).show();
                    } else {
                        loginGo(usernameText.getText().toString(), passwordText.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * username and password are final so the anonymous request's getParams can read them when
     * Volley builds the body.
     */
    private void loginGo(final String username, final String password) {
        Log.i("TAG", "https://api.forum-app.example/index/user/login");
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.forum-app.example/index/user/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            int status = result.getInt("status");
                            // Status 1 is success; for any other status the server's "msg" text is
                            // shown.
                            if (status == 1) {
                                String uid = result.getString("uid");
                                String auth = result.getString("auth");
                                String imToken = result.getString("imToken");
                                // Every field is read before any is stored, so a reply that lacks
                                // one stores nothing.
                                String nickname = result.getString("nickname");
                                String avatar = result.getString("avatar");
                                mTools.setSharedVal("uid", uid);
                                mTools.setSharedVal("auth", auth);
                                mTools.setSharedVal("imToken", imToken);
                                mTools.setSharedVal("nickname", nickname);
                                mTools.setSharedVal("avatar", avatar);

                                // Both calls come after the values are stored and use the uid and
                                // imToken from this reply.
                                App.bindJpushAlias(context, uid);
                                App.connect(imToken);

                                // RESULT_OK tells the activity that started this screen that login
                                // succeeded, and finish closes the host activity.
                                context.setResult(Activity.RESULT_OK);
                                context.finish();
                            } else {
                                Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Raised by unparseable JSON or by a missing field, including a
                            // missing "msg" on a failure reply.
                            e.printStackTrace();
                            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "请求网络出错", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                // The plain password is not put in the parameters; only the value returned by
                // MD5Util.MD5 for it is sent.
                params.put("password", MD5Util.MD5(password));
                return params;
            }
        };
        mQueue.add(mRequest);
    }
}
