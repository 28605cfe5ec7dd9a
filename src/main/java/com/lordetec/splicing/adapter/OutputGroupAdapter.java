/*
 * Feeds an ExpandableListView with output cards. Group rows show a title and an expand arrow, and
 * each group lists the full output card list. It reuses the input row layouts and the view-holder
 * tag pattern, so recycled rows skip findViewById. Child rows show the card's name or a generated
 * label, and the row background marks whether the card's sid is set. A rectangle parameter list is
 * stored with the other lists at construction.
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
import com.lordetec.splicing.json.OutCardInformation;
import com.lordetec.splicing.json.RectParaJson;
import com.lordetec.splicing.utils.Config;

import java.util.List;

public class OutputGroupAdapter extends BaseExpandableListAdapter {

    List<String> mGroupList;
    List<OutCardInformation>  mChildList;
    List<RectParaJson.RectParaBean> mRectPara;
    Context mContext;

    public OutputGroupAdapter(Context context, List<String> groupList, List<OutCardInformation> childList,List<RectParaJson.RectParaBean> mRectPara) {
        this.mGroupList = groupList;
        this.mChildList = childList;
        this.mRectPara  = mRectPara;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {

        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Every group returns the size of the one shared child list, whatever groupPosition is.
        return mChildList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mGroupList.get(groupPosition);
    }

    @Override
    public OutCardInformation getChild(int groupPosition, int childPosition) {

        // Children are looked up by childPosition alone, so each group shows the same cards in the
        // same order.
        return mChildList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is groupPosition plus childPosition, so for example group 1 child 3 and group 2
        // child 2 both get 4.
        return groupPosition+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // The input group layout is inflated here, so the R.id.title and R.id.kpi_back_img lookups
        // must exist in that layout.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.input_group_item,parent,false);
            holder = new GroupViewHolder();
            holder.groupTitle  = (TextView) convertView.findViewById(R.id.title);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.kpi_back_img);

            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.groupTitle.setText((String) getGroup(groupPosition));

        // The arrow is set on every call so that a reused row never keeps the arrow of the group
        // it showed before.
        if (isExpanded){
            holder.groupImage.setImageResource(R.drawable.down);
        }else {
            holder.groupImage.setImageResource(R.drawable.up);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null){
            // The output child row reuses the input child layout and needs only its child_title
            // view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.input_child_item,parent,false);
            holder       = new ChildViewHolder();
            holder.childTitle = (TextView) convertView.findViewById(R.id.child_title);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }
        OutCardInformation outCardInformation = getChild(groupPosition,childPosition);

        // An empty name shows the type name from Config.mInputType, indexed by getType, followed
        // by the formatted index; a type outside that array's range would throw.
        if(outCardInformation.getName().length()<1) {
            holder.childTitle.setText(Config.mInputType[outCardInformation.getType()]+"  "+Config.FormattingInputNum(outCardInformation.getIndex()));
        }else{
            holder.childTitle.setText(outCardInformation.getName());
        }

        // Any sid greater than zero gives the row the output_list_disable background; zero or a
        // negative value gives the title background colour. Both branches set a colour because the
        // row view may be reused.
        if(outCardInformation.getSid() > 0){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.output_list_disable));
        }else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_activity_title_bg));
        }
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
