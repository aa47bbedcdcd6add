/*
 * Feeds a two-level expandable list. Each group row shows the name of the entry at the same index
 * in baselist. The group's children are the ArtTypeEntity list stored in artTypeMap under
 * "artList_" plus the one-based group number. Group and child rows are each inflated once and then
 * reused through a holder kept in the view's tag. Both kinds of row get their height scaled from a
 * 108 base through SystemUtils. onGroupExpanded and onGroupCollapsed record which group is open,
 * and getGroupView uses that index to pick the arrow image.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamousTeacherFilterAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Group labels come from this list, so its size sets the group count; the constructor replaces
     * the empty default with the caller's list.
     */
    private List<BaseArtTypeEntity> baselist = new ArrayList<>();
    /**
     * Children are looked up by building a key from the group position, so this map must hold a
     * list for every group index below baselist.size().
     */
    private Map<String, List<ArtTypeEntity>> artTypeMap;
    /**
     * Position of the group last reported as expanded, or -1 when none is open. Only one index is
     * kept, so only the group most recently expanded shows jiantou2.
     */
    private int expandIndex = -1;
    private int collapsedIndex = -1;
    private Activity activity;

    public FamousTeacherFilterAdapter(Context context,
                                      List<BaseArtTypeEntity> baselist,
                                      Map<String, List<ArtTypeEntity>> artTypeMap, Activity activity) {
        this.context = context;
        this.baselist = baselist;
        this.artTypeMap = artTypeMap;
        this.activity = activity;
    }


    @Override
    public int getGroupCount() {
        return baselist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 reads key "artList_1" and group 2 reads "artList_3"; the list found there gives
        // the child count.
        return artTypeMap.get("artList_" + (groupPosition + 1)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object handed to the list is the child list for that group, not the
        // BaseArtTypeEntity shown as its label.
        return artTypeMap.get("artList_" + (groupPosition + 1));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return artTypeMap.get("artList_" + (groupPosition + 1)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the entity's getId while group ids are plain positions. hasStableIds
        // returns false, so the list does not rely on these ids across data changes.
        return artTypeMap.get("artList_" + (groupPosition + 1)).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder saved in the
        // tag gives the child views without another findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_expand_bigclass, null);
            holder = new GroupViewHolder();
            holder.groupTextView = (TextView) convertView.findViewById(R.id.tv_bigclass);
            holder.groupImageView = (ImageView) convertView.findViewById(R.id.iv_bigclass);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The height is scaled on every bind, so recycled rows get it too.
        SystemUtils.getAdaptationHeight(108, holder.rl_content, activity);
        holder.groupTextView.setText(baselist.get(groupPosition).getName());
        // The arrow image follows expandIndex, so the open group shows jiantou2 and every other
        // group shows jiantou.
        if (expandIndex == groupPosition) {
            holder.groupImageView.setImageResource(R.mipmap.jiantou2);
        } else {
            holder.groupImageView.setImageResource(R.mipmap.jiantou);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_expand_littleclass, null);
            holder = new ChildViewHolder();
            holder.childTextView = (TextView) convertView.findViewById(R.id.text);
            holder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Child rows use the same 108 base height as group rows.
        SystemUtils.getAdaptationHeight(108, holder.relative, activity);
        // The child's name is read from the same "artList_" key that getChildrenCount uses, so the
        // two must agree on the list length.
        holder.childTextView.setText(
                artTypeMap.get("artList_" + (groupPosition + 1)).get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView groupTextView;
        ImageView groupImageView;
        RelativeLayout rl_content;

    }

    class ChildViewHolder {
        TextView childTextView;
        RelativeLayout relative;


    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        collapsedIndex = -1;
        // Expanding a group makes it the one open group for the arrow, and any collapse record is
        // cleared.
        expandIndex = groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // After a collapse no group shows the open arrow until the next expand.
        expandIndex = -1;
        collapsedIndex = groupPosition;
    }
}
