/*
 * Shows one expandable group per DetailsDTO, each with exactly one child built from the same
 * entry. An entry whose StartTime contains missed, in any case, shows its MobileNumber as the
 * group header and hides the number in its child. Other entries show Appid as the header and the
 * number in the child.
 */
package com.quamezo.noqueue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private ArrayList<FulfilledList.DetailsDTO> Detailsdto;
    TextView lblListHeader;
    public ExpandableListAdapter(Context context, ArrayList<FulfilledList.DetailsDTO> Detailsdto) {
        this._context = context;
        this.Detailsdto = Detailsdto;

    }
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the group's own entry, since each group holds exactly one child.
        return Detailsdto.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 in practice, because getChildrenCount allows only child 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        final FulfilledList.DetailsDTO entry = Detailsdto.get(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent when nothing is recycled. A recycled view is reused, so
            // the number's visibility and both times are reset below.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView mobileno = (TextView) convertView
                .findViewById(R.id.mobileno);

        TextView starttime = (TextView) convertView
                .findViewById(R.id.starttime);
        TextView endtime = (TextView) convertView
                .findViewById(R.id.endtime);

        if(!entry.StartTime.toLowerCase().contains("missed")) {
            mobileno.setVisibility(View.VISIBLE);
            mobileno.setText(entry.MobileNumber);
        } else
            mobileno.setVisibility(View.GONE);
        starttime.setText(entry.StartTime);
        endtime.setText(entry.EndTime);
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Detailsdto.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return Detailsdto.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final FulfilledList.DetailsDTO entry = Detailsdto.get(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        lblListHeader = (TextView) convertView.findViewById(R.id.appid);
        // A MobileNumber of "Mobile Number :12345" gives the header "12345".
        if(!entry.StartTime.toLowerCase().contains("missed"))
            lblListHeader.setText(entry.Appid);
        else
            lblListHeader.setText(entry.MobileNumber.replace("Mobile Number :",""));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift whenever the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
