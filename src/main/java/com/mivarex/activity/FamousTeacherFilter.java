/*
 * Shows art categories as an expandable two-level list, built from JSON text read from local
 * storage, and opens the teacher list for a tapped child row. initData reads the text once and has
 * Utils fill the group list and the map of child lists, which both go to
 * FamousTeacherFilterAdapter. It must run after initView, which finds the list view the adapter is
 * set on. The "classPosition" extra then picks the group that viewSetAdapter opens, and the expand
 * listener closes every other group whenever one opens.
 */
package com.mivarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.adapter.FamousTeacherFilterAdapter;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.utils.SDCardUtil;
import com.mivarex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamousTeacherFilter extends BaseActivity {

    private static final String TAG = "FamousTeacherFilter";
    private ExpandableListView mExpand_List;
    private ImageView img_back;
    private Map<String, List<ArtTypeEntity>> artTypeMap = new HashMap<>();
    private List<BaseArtTypeEntity> artList = new ArrayList<>();
    private FamousTeacherFilterAdapter famousTeacherFilterAdapter;
    private Activity activity;
    private int classPosition;
    private String jsonString;
    @Override
    protected void setView() {

        setContentView(R.layout.activity_famousteacher_filter);
    }
    @Override
    protected void initData() {
        activity = this;
        // A null result skips parsing and the adapter, leaving the list empty; viewSetAdapter
        // checks the same field before expanding.
        jsonString = SDCardUtil.ReadStoragePublic("log.txt");
        // Both collections are emptied before parsing, so a repeated call refills them rather than
        // appending to earlier entries.
        if(artTypeMap != null){
            artTypeMap.clear();
        }
        if(artList != null){
            artList.clear();
        }
        if (jsonString != null){
            Utils.getArtTypeMap(jsonString,artTypeMap);
            Utils.getArtList(jsonString,artList);
            famousTeacherFilterAdapter = new FamousTeacherFilterAdapter(this,artList,artTypeMap,activity);
            mExpand_List.setAdapter(famousTeacherFilterAdapter);
        }
        Log.e(TAG, TAG + artTypeMap);
        Log.e(TAG, TAG + artList);
        // Without the extra the value is 0, so the first group is opened.
        classPosition = getIntent().getIntExtra("classPosition", 0);
        Log.e(TAG,"classPosition:"+classPosition);
    }
    @Override
    protected void initView() {
        mExpand_List = (ExpandableListView) findViewById(R.id.expand_List);
        mExpand_List.setGroupIndicator(null); //去掉默认带的箭头
        img_back = (ImageView) findViewById(R.id.img_back);
    }
    @Override
    protected void loadData() {

    }
    @Override
    protected void viewSetAdapter() {

        // A position of 5 skips the default expansion; any other value, such as the default 0,
        // opens that group index, but only when the JSON was read and an adapter exists.
        if (classPosition != 5 ) {
            if(jsonString != null) {
                mExpand_List.expandGroup(classPosition);//默认展开传入的分类
            }
        }
    }
    @Override
    protected void widgetClick() {

        // Collapsing every group except the expanded one keeps a single group open: opening group
        // 2 of 4 closes groups 0, 1 and 3.
        mExpand_List.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mExpand_List.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        mExpand_List.collapseGroup(i);
                    }
                }
            }
        });
        mExpand_List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row id supplied by the adapter is sent as a long "id" extra; returning false
                // leaves the click unconsumed, so the list's default handling still runs.
                Intent intent = new Intent(FamousTeacherFilter.this,FamousTeacherListActivity.class);
                intent.putExtra("id",id);
                Log.e(TAG,"id"+id);
                startActivity(intent);
                return false;
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
