/*
 * Shows inspection type titles, one TextView per row, from the list passed in. The adapter keeps
 * that same list object, not a copy, so addContract and clearAdapter change the caller's list,
 * which is also the list held by ArrayAdapter.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.InspectionTypesModel;

import java.util.ArrayList;

public class InspectionTypeAdapter extends ArrayAdapter<InspectionTypesModel> {

    Context context;
    private ArrayList<InspectionTypesModel> originalList;
    ViewHolder holder;
    private LayoutInflater mInflater;


    public InspectionTypeAdapter(Context context, int textViewResourceId,
                                 ArrayList<InspectionTypesModel> List) {
        super(context, textViewResourceId, List);
        this.context = context;
        originalList = List;
        this.mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Counts the shared list, so changes the caller makes to it also change the row count
        // after the next notify.
        return originalList.size();
    }

    public InspectionTypesModel getContractList(int index) {
        return originalList.get(index);
    }

    public void addContract(InspectionTypesModel typesModel) {
        originalList.add(typesModel);
        notifyDataSetChanged();
    }

    /**
     * Both calls act on the same list. The second finds it already empty, and ArrayAdapter.clear()
     * notifies observers when notify-on-change is on.
     */
    public void clearAdapter() {
        originalList.clear();
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row the first time; recycled views reuse the holder kept in their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_report_type, null);

            holder.tvReportType = (TextView) convertView.findViewById(R.id.tvReportType);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        InspectionTypesModel type = originalList.get(position);
        holder.tvReportType.setText(type.getInspection_title());

        return convertView;
    }


    public class ViewHolder {
        TextView tvReportType;
    }


}
