/*
 * Shows a single unpaged list of teachers, each with a cover image, a name and info, and opens a
 * detail screen for the tapped one. The root view is inflated once and kept. initView and
 * loadData, however, run on every onCreateView, so the list and adapter are rebuilt and the whole
 * list is fetched again each time. The response is parsed as a bare JSON array with no status
 * wrapper.
 */
package com.hh85.liyiquan.fragments;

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

import androidx.fragment.app.Fragment;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.teacher.ViewTeacherActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTeacherFragment extends Fragment {
    private View rootView;
    private ArrayList<HashMap<String, String>> datalist;
    private BaseAdapter mAdapter;
    private ListView listView;

    public NewTeacherFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflation is cached, and the adapter and click listener are attached to the
        // cached view again below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_teacher, container, false);
        }
        initView();
        loadData();
        return rootView;
    }

    private void loadData(){
        String url = "https://service.example/teacher/tlist";
        HashMap<String, String> maps = new HashMap<>();
        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String info) {
                Log.i("TAG", info);
                try {
                    // The body must be a JSON array. A parse failure or a missing key keeps the
                    // rows added before it but skips notifying the adapter.
                    JSONArray array = new JSONArray(info);
                    for(int i = 0; i < array.length(); i++){
                        JSONObject temp = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", temp.getString("id"));
                        map.put("name", temp.getString("name"));
                        map.put("info", temp.getString("info"));
                        map.put("cover", temp.getString("cover"));
                        datalist.add(map);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so no message is shown and the list keeps its current rows.
            @Override
            public void errorInfo(String msg) {

            }
        }, maps);
    }

    private void initView(){

        // A fresh list on each call means every reload starts empty instead of appending to the
        // previous fetch.
        datalist = new ArrayList<>();
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Recycled rows are reused, and the cover, title and info are all set again for
                // the current position.
                if (view == null)
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_teacher, viewGroup,  false);
                ImageView cover = view.findViewById(R.id.id_cover);
                TextView title = view.findViewById(R.id.id_title);
                TextView info = view.findViewById(R.id.id_info);
                ImageLoader.getInstance().displayImage(datalist.get(i).get("cover"), cover);
                title.setText(datalist.get(i).get("name"));
                info.setText(datalist.get(i).get("info"));
                return view;
            }
        };
        listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ViewTeacherActivity.class);
                // The teacher id is passed under the key "id", which ViewTeacherActivity reads.
                intent.putExtra("id", datalist.get(i).get("id"));
                startActivity(intent);
            }
        });

    }
}
