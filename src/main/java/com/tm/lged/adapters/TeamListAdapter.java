/*
 * Shows a list of team members, each row giving a name and a designation, with a cross image that
 * reports its row position back through AdapterCallback. Both the row count and the row content
 * are read from QualityInspectionActivity.addedTeamList, a static list. originalList, the list
 * passed to the constructor, is used only by getContractList, addContract and clearAdapter.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.lged.QualityInspectionActivity;
import com.tm.lged.R;
import com.tm.lged.models.TeamListModel;

import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamListModel> {
    ViewHolder holder;
    Context context;
    private ArrayList<TeamListModel> originalList;
    private AdapterCallback callback;
    private LayoutInflater mInflater;

    public TeamListAdapter(Context context, int resourceId,
                           ArrayList<TeamListModel> objects, AdapterCallback callback) {
        super(context, resourceId, objects);

        this.context = context;

        // The same list object is also handed to super above; it is not copied.
        this.originalList = objects;
        this.callback = callback;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes from the activity's static list, so it changes only as that list
        // changes, and it must agree with what getView indexes.
        return QualityInspectionActivity.addedTeamList.size();

    }

    public TeamListModel getContractList(int position) {
        return originalList.get(position);
    }

    public void addContract(TeamListModel contractList) {
        originalList.add(contractList);
        notifyDataSetChanged();
    }

    public void clearAdapter() {

        originalList.clear();
        clear();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_team_list, null);

            holder.tvItem = (TextView) convertView.findViewById(R.id.item);
            holder.tvDesign = (TextView) convertView.findViewById(R.id.design);
            holder.imgCross = (ImageView) convertView.findViewById(R.id.imgCross);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        TeamListModel teamMember = QualityInspectionActivity.addedTeamList.get(position);

        holder.tvItem.setText(teamMember.getName());
        holder.tvDesign.setText(teamMember.getDesignation());

        // Set again on every bind, so a recycled row reports its current position and not the one
        // it was first inflated for.
        holder.imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the row position and the fixed code 2; the callback decides what to do
                // with them.
                callback.onMethodCallback(position, 2);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView tvItem, tvDesign;
        ImageView imgCross;
    }


}
