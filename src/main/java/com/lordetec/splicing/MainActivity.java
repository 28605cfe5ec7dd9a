/*
 * Shows a fixed expandable list of three groups with three child rows each and opens
 * SettingActivity through enterSetting. The group and child strings are turned into one-key maps
 * so SimpleExpandableListAdapter can bind them to the platform's text rows.
 */
package com.lordetec.splicing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private ExpandableListView mInputExpandList;//扩展ListView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView(){
        mInputExpandList = (ExpandableListView) findViewById(R.id.expand_input);
        //父节
        List<String> listGroup = new ArrayList<>();
        listGroup.add("分组");
        listGroup.add("视频输入信号");
        listGroup.add("三");
        //设置子节点的资源
        List<List<String>> childList = new ArrayList<>();
        List<String> listChild01 = new ArrayList<>();
        listChild01.add("1");
        listChild01.add("1");
        listChild01.add("1");

        List<String> listChild02 = new ArrayList<>();
        listChild02.add("2");
        listChild02.add("2");
        listChild02.add("2");

        List<String> listChild03 = new ArrayList<>();
        listChild03.add("3");
        listChild03.add("3");
        listChild03.add("3");

        childList.add(listChild01);
        childList.add(listChild02);
        childList.add(listChild03);

        // The list shows each group's and child's text in a plain text row.
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        for (int i = 0; i < listGroup.size(); i++) {
            // Each map's single "text" key is what the adapter binds to android.R.id.text1 in both
            // the group and child layouts.
            groupData.add(Collections.singletonMap("text", listGroup.get(i)));
            List<Map<String, String>> children = new ArrayList<>();
            for (String child : childList.get(i)) children.add(Collections.singletonMap("text", child));
            childData.add(children);
        }
        mInputExpandList.setAdapter(new SimpleExpandableListAdapter(this,
                groupData, android.R.layout.simple_expandable_list_item_1, new String[]{"text"}, new int[]{android.R.id.text1},
                childData, android.R.layout.simple_list_item_1, new String[]{"text"}, new int[]{android.R.id.text1}));

        /**
         * 当组点击的时候，返回true,说明事件已经处理，组不会再扩展或者收缩了
         */
        mInputExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the click unhandled, so the group still expands and
                // collapses by default.
                return false;
            }
        });

        mInputExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning false leaves child clicks unhandled, so they do nothing beyond the
                // default.
                return false;
            }
        });
    }

    /**
     * Takes a View so a layout onClick attribute can call it; it opens SettingActivity on top of
     * this screen.
     */
    public void enterSetting(View view){
        Intent i = new Intent(this,SettingActivity.class);
        startActivity(i);
    }
}
