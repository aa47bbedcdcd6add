/*
 * Lets the user pick a question category in two levels, type the question, and post it to the
 * server. Top-level names come from a stored JSON array, and subcategory names come from a stored
 * JSON object whose arrays are keyed "artList_1", "artList_2" and so on. Clicking a top-level cell
 * reloads the lower grid from the matching array and clears the chosen id in type. Clicking a
 * subcategory cell looks its name up in the parallel name and id lists and sets type. Submitting
 * sends the text and type to the server, and the response code decides whether to open
 * AskTeacherActivity, log in again automatically, or send the user to LoginActivity.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivarex.R;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 类功能描述：知识提问列表页
 */

@SuppressWarnings("ALL")
public class KnowAskActivity extends Activity {
    private ImageView home_know_ask_image_back, home_know_ask_comit;
    private GridView know_ask_littleclass, know_ask_bigclass;
    private EditText et_know_ask;
    private String strr;
    /**
     * Id of the chosen subcategory, sent as the question type. 0 means nothing is chosen, and each
     * top-level click resets it to 0.
     */
    private int type;
    private String typeStr;
    private Map<String, String> typeMap;
    /**
     * BigGridList holds top-level names in grid order, and BigGridIdList holds their ids at the
     * same indexes.
     */
    private List BigGridList, BigGridIdList = new ArrayList();//一级目录名称，id的list集合
    /**
     * Subcategory text view that is currently green, so the next selection can turn it back to
     * black.
     */
    private TextView tvPre;
    /**
     * Top-level text view that is currently green, so the next selection can turn it back to gray.
     */
    private TextView bigTvPre;
    /**
     * Names shown in the lower grid. The same list object is cleared and refilled, then handed to
     * each new LittleGridAdapter.
     */
    private List Littlelist = new ArrayList<>();//存放二级目录的list集合
    /**
     * LittleIdList and LittleNameList are parallel by index. Together with Littlelist they map a
     * displayed name to its id.
     */
    private List LittleIdList = new ArrayList();//存放二级目录id的list集合
    private List LittleNameList = new ArrayList();
    private List LittleArtTypeList = new ArrayList();
    /**
     * Read when the activity object is built, before onCreate. It is a JSON object of arrays named
     * artList_1..artList_N, each holding entries with id, name and artType.
     */
    private String strLittleClass = SharedPrefer.getLittleArtType();
    private String str = SharedPrefer.getLittleArtType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_ask);
        initView();
    }

    //初始化控件
    private void initView() {
        home_know_ask_image_back = (ImageView) findViewById(R.id.home_know_ask_image_back);
        home_know_ask_comit = (ImageView) findViewById(R.id.home_know_ask_comit);
        know_ask_littleclass = (GridView) findViewById(R.id.know_ask_littleclass);
        know_ask_bigclass = (GridView) findViewById(R.id.know_ask_bigclass);
        et_know_ask = (EditText) findViewById(R.id.et_know_ask);
        home_know_ask_image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        home_know_ask_comit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at click time and submits it with whatever type the last
                // subcategory click left.
                strr = et_know_ask.getText().toString();
                putAskInfoToServer(strr, type);
            }
        });

        typeStr = SharedPrefer.getBigArtType();
        String strBigClass = SharedPrefer.getBigArtType();
        // Each element needs "name" and "id". The null check leaves both lists empty when parsing
        // gives no array.
        JSONArray joy = JSON.parseArray(strBigClass);
        BigGridList = new ArrayList();
        if (joy != null) {
            for (int i = 0; i < joy.size(); i++) {
                BigGridList.add(joy.getJSONObject(i).getString("name"));
                BigGridIdList.add(joy.getJSONObject(i).getIntValue("id"));
            }
        }
        BigGridAdapter bigGridAdapter = new BigGridAdapter(this, BigGridList);
        know_ask_bigclass.setAdapter(bigGridAdapter);
        // At first the lower grid shows artList_1, which pairs with the first top-level cell.
        // Until a top-level cell is clicked, the id and name lists hold only that group.
        JSONObject artListJob = JSON.parseObject(strLittleClass);
        JSONArray artList1 = artListJob == null ? null : artListJob.getJSONArray("artList_1");
        for (int i = 0; artList1 != null && i < artList1.size(); i++) {
            JSONObject typeobj = artList1.getJSONObject(i);
            Littlelist.add(typeobj.getString("name"));
            LittleIdList.add(typeobj.getIntValue("id"));
            LittleNameList.add(typeobj.getString("name"));
        }
        LittleGridAdapter littleDialogGridAdapter = new LittleGridAdapter(this, Littlelist);
        know_ask_littleclass.setAdapter(littleDialogGridAdapter);
    }

    //将数据上传到服务器
    private void putAskInfoToServer(String strr, int type) {
        final org.json.JSONObject jsonObject1 = new org.json.JSONObject();
        try {
            // Checks run in order: category first, then text. Each failure shows a toast and
            // returns before any request is built.
            if (type == 0) {
                Toast.makeText(this, "请选择您要提问内容的分类", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (strr != null && !strr.equals("")) {
                    jsonObject1.put("title", strr);
                } else {
                    Toast.makeText(this, "请输入您要提问的内容", Toast.LENGTH_LONG).show();
                    return;
                }
                // The request body is the JSON {"title": text, "type": id}, sent as the string
                // value of the requestData form field.
                jsonObject1.put("type", type);

            }
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject1.toString());
            // The stored user id and ak go alongside the body as separate form fields.
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            // 3000 ms timeout. A timeout or network error ends in onFailure and its toast.
            client.setTimeout(3000);
            client.post("https://server.example/ping/appProblem/add", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(KnowAskActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("123456789", "ask teacher:" + response);
                    // The server reports its outcome in the "result" field. Any code other than
                    // 100, 400 or 401 is ignored silently.
                    if (response.optInt("result") == 100) {
                        int problemId = response.optInt("problemId");
                        Intent intent= new Intent(KnowAskActivity.this , AskTeacherActivity.class);
                        // type here is the method parameter captured by the handler, so the value
                        // checked before sending is the one passed on.
                        intent.putExtra("type" , type);
                        intent.putExtra("problemId" , problemId);
                        startActivity(intent);
                       // This screen finishes only on success, so Back from the next screen does
                       // not return to the form.
                       finish();
                    }
                    /**
                     * 自动登录
                     */
                    else if (response.optInt("result") == 400) {
                        // Starts an automatic login with the stored id and token. The question is
                        // not resent, so the user must submit again.
                        AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                        SharedPrefer.getResultCode();
                    }
                    /**
                     * 服务器反馈异常，请重新登录
                     */
                    else if (response.optInt("result") == 401) {
                        Toast.makeText(KnowAskActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        // Stored id, head URL and ak are overwritten with "0" and the default art
                        // type is set back to 1 before login opens. This activity stays on the
                        // back stack.
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(KnowAskActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 二级目录适配器
     */
    class LittleGridAdapter extends BaseAdapter {
        /**
         * Binds subcategory names to the lower grid. Its click handler writes the shared type
         * field of the activity.
         */
        private List list = new ArrayList();
        private Context ctx;

        public LittleGridAdapter(Context ctx, List list) {
            this.list = list;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ViewHolder holder = null;
            // A new cell is inflated only when no recycled view is offered. The ViewHolder kept in
            // the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_littleclass_grid, null);
                viewHolder = new ViewHolder();
                viewHolder.littleclass_grid = (TextView) convertView.findViewById(R.id.littleclass_grid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            holder = viewHolder;
            final ViewHolder finalHolder = holder;
            // The listener is reattached on every bind, so a recycled cell always reports its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only one subcategory stays highlighted: the previous one goes back to black
                    // before the new one turns green.
                    if (tvPre != null) {
                        tvPre.setTextColor(Color.BLACK);
                    }
                    finalHolder.littleclass_grid.setTextColor(Color.rgb(113, 203, 10));
                    tvPre = finalHolder.littleclass_grid;
                    // The loop has no break, so the last matching name wins. Example: the name is
                    // "X", names are ["A","X"] and ids are [3,7], so type becomes 7. With no
                    // match, type keeps its earlier value, which is 0 after a top-level click.
                    for (int i = 0; i < LittleNameList.size(); i++) {
                        if (Littlelist.get(position).equals(LittleNameList.get(i).toString())) {
                            type = (int)LittleIdList.get(i);
                            Log.e("123456789", "type:" + type);
                        }
                    }
                }
            });
            viewHolder.littleclass_grid.setText(list.get(position).toString());

            return convertView;
        }

        class ViewHolder {
            TextView littleclass_grid;
        }
    }

    /**
     * 一级目录适配器
     */
    class BigGridAdapter extends BaseAdapter {
        /**
         * Binds top-level names to the upper grid. A click swaps the lower grid to the matching
         * subcategory group.
         */
        private List list = new ArrayList();
        private Context ctx;

        public BigGridAdapter(Context ctx, List list) {
            this.list = list;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ViewHolder holder = null;
            // Same recycling pattern as the subcategory adapter.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_bigclass_grid, null);
                viewHolder = new ViewHolder();
                viewHolder.bigclass_grid = (TextView) convertView.findViewById(R.id.bigclass_grid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            holder = viewHolder;
            final ViewHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one top-level cell stays highlighted: the previous one goes back to
                    // gray.
                    if (bigTvPre != null) {
                        bigTvPre.setBackgroundColor(Color.rgb(212, 212, 212));
                    }
                    finalHolder.bigclass_grid.setBackgroundColor(Color.rgb(113, 203, 10));
                    bigTvPre = finalHolder.bigclass_grid;
                    //如果不清空list里面的内容，会一直累加，造成list值重复
                    Littlelist.clear();
                    // Clears the choice, so a subcategory from the previously shown group cannot
                    // be submitted under the new top-level category.
                    type = 0;
                    // The string is parsed again on each click, so the lookup lists always come
                    // from the same stored data.
                    JSONObject artListJob = JSON.parseObject(strLittleClass);
                    if (artListJob != null) {
                        LittleIdList.clear();
                        LittleNameList.clear();
                        LittleArtTypeList.clear();
                        // The name and id lists are rebuilt from every group, artList_1 through
                        // artList_N, where N is the number of keys. Name lookups therefore search
                        // all groups, not only the one shown.
                        for (int i = 0; i < artListJob.size(); i++) {
                            JSONArray arr = artListJob.getJSONArray("artList_" + (i + 1));
                            for (int j = 0; j < arr.size(); j++) {
                                JSONObject typeobj = arr.getJSONObject(j);
                                int typeid = typeobj.getIntValue("id");
                                LittleIdList.add(typeid);
                                String name = typeobj.getString("name");
                                LittleNameList.add(name);
                                int artType = typeobj.getIntValue("artType");
                                LittleArtTypeList.add(artType);
                            }
                        }
                    }
                    // A cell position maps to a key by adding one. Position 0 gives artList_1 and
                    // position 2 gives artList_3, so this relies on the top-level order matching
                    // the key numbering.
                    JSONArray arr = artListJob == null ? null : artListJob.getJSONArray("artList_" + (position + 1));
                    for (int i = 0; arr != null && i < arr.size(); i++) {
                        JSONObject typeobj = arr.getJSONObject(i);
                        Littlelist.add(typeobj.getString("name"));
                    }
                    // A new adapter around the refilled list makes the grid redraw, and it drops
                    // the old highlighted view from display.
                    LittleGridAdapter littleDialogGridAdapter = new LittleGridAdapter(KnowAskActivity.this, Littlelist);
                    know_ask_littleclass.setAdapter(littleDialogGridAdapter);
                }
            });
            viewHolder.bigclass_grid.setText(list.get(position).toString());

            return convertView;
        }

        class ViewHolder {
            TextView bigclass_grid;
        }
    }


}
