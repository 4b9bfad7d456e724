/*
 * Shows survey report rows with area, scheme, project, user name and date-time, from a Vector that
 * the adapter fills through addSent. The constructor passes the given list to ArrayAdapter but
 * starts originalList empty, so the row count and the rows come only from entries added later.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.ReportOne;

import java.util.Vector;

public class ReportOneAdapter extends ArrayAdapter<ReportOne> {

    Context context;
    private Vector<ReportOne> mAvailablelist;
    private Vector<ReportOne> originalList;
    ViewHolder holder;
    private LayoutInflater mInflater;


    public ReportOneAdapter(Context context, int textViewResourceId,
                            Vector<ReportOne> List) {
        super(context, textViewResourceId, List);
        this.context = context;
        mAvailablelist = new Vector<>();
        // Starts empty whatever list is passed in. Only addSent adds entries to it.
        originalList = new Vector<>();
        this.mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Counts only the entries added through addSent.
        return originalList.size();
    }

    public ReportOne getSent(int index) {
        return originalList.get(index);
    }

    /**
     * Adds to both Vectors and notifies, so the new row appears at the end of the list.
     */
    public void addSent(ReportOne reportOne) {
        originalList.add(reportOne);
        mAvailablelist.add(reportOne);
        notifyDataSetChanged();
    }

    /**
     * Empties both Vectors and ArrayAdapter's store. clear() notifies observers when
     * notify-on-change is on, which is its default.
     */
    public void clearAdapter() {
        mAvailablelist.removeAllElements();
        originalList.removeAllElements();
        clear();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and looks up five TextViews once per new row view; recycled views reuse the
        // holder in their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_report_one, null);

            holder.areaText = (TextView) convertView.findViewById(R.id.areaText);
            holder.schemeNameText = (TextView) convertView.findViewById(R.id.schemeNameText);
            holder.projectNameText = (TextView) convertView.findViewById(R.id.projectNameText);
            holder.surveyByText = (TextView) convertView.findViewById(R.id.surveyByText);
            holder.dateTimeText = (TextView) convertView.findViewById(R.id.dateTimeText);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ReportOne reportOne = originalList.get(position);
        // District and upazila share one line, as in "District: A, Upazila: B". A null value
        // appears as the text "null" through string concatenation.
        holder.areaText.setText("District: " +reportOne.getReportOneDistrict()+", Upazila: "+ reportOne.getReportOneUpazila());
        holder.schemeNameText.setText(""+reportOne.getReportOneSchemeName());
        holder.projectNameText.setText(""+reportOne.getReportOneProject());
        holder.surveyByText.setText(""+reportOne.getReportOneUserName());
        holder.dateTimeText.setText(""+reportOne.getReportOneDateTime());

        return convertView;
    }


    public class ViewHolder {
        TextView areaText;
        TextView schemeNameText;
        TextView projectNameText;
        TextView surveyByText;
        TextView dateTimeText;
    }


}
