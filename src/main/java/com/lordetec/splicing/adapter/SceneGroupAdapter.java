/*
 * Feeds an ExpandableListView with scenes: group rows show a title with an expand arrow, and each
 * group lists every SceneInfo by name. Group rows use the input group layout, and child rows use a
 * scene-specific layout that holds a child_title view. Rows are recycled through holders stored as
 * view tags, and the list references are kept as passed in.
 */
package com.lordetec.splicing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetec.splicing.R;
import com.lordetec.splicing.json.SceneInfo;

import java.util.List;

public class SceneGroupAdapter extends BaseExpandableListAdapter {

    List<String> mGroupList;
    List<SceneInfo>  mChildList;
    Context mContext;

    public SceneGroupAdapter(Context context, List<String> groupList, List<SceneInfo> childList) {
        this.mGroupList = groupList;
        this.mChildList = childList;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {

        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The child count does not depend on the group: each group expands to the full scene list.
        return mChildList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mGroupList.get(groupPosition);
    }

    @Override
    public SceneInfo getChild(int groupPosition, int childPosition) {

        // The scene is chosen by childPosition only, consistent with every group sharing one list.
        return mChildList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the sum of group and child positions; group 0 child 1 and group 1 child 0 both
        // get id 1.
        return groupPosition+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SceneGroupAdapter.GroupViewHolder holder;
        // A fresh row is inflated only when no recycled view is passed in, and its holder is kept
        // on the tag for later reuse.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.input_group_item,parent,false);
            holder = new SceneGroupAdapter.GroupViewHolder();
            holder.groupTitle  = (TextView) convertView.findViewById(R.id.title);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.kpi_back_img);

            convertView.setTag(holder);
        }else{
            holder = (SceneGroupAdapter.GroupViewHolder) convertView.getTag();
        }
        holder.groupTitle.setText((String) getGroup(groupPosition));

        // The down drawable marks an expanded group and the up drawable marks a collapsed one.
        if (isExpanded){
            holder.groupImage.setImageResource(R.drawable.down);
        }else {
            holder.groupImage.setImageResource(R.drawable.up);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        SceneGroupAdapter.ChildViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_child_item,parent,false);
            holder       = new SceneGroupAdapter.ChildViewHolder();
            holder.childTitle = (TextView) convertView.findViewById(R.id.child_title);
            convertView.setTag(holder);
        }else{
            holder = (SceneGroupAdapter.ChildViewHolder) convertView.getTag();
        }
        SceneInfo sceneInfo = getChild(groupPosition,childPosition);

        // Only the scene name is shown, with no fallback label, so a blank name gives a blank row.
        holder.childTitle.setText(sceneInfo.getName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupViewHolder{

        TextView groupTitle;
        ImageView groupImage;
    }

    public class ChildViewHolder{
        TextView childTitle;
    }
}
