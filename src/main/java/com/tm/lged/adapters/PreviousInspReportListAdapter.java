/*
 * Lists previous inspection reports by date and title, with a case-insensitive filter over titles.
 * The row count and rows come from the static PreviousInspectionReportActivity.originalList, and
 * the adapter's own originalList field is only used by the getter, by addPreviousInspReportList
 * and as the holder of the last filter result. performFiltering builds a result from the static
 * list, and publishResults rebuilds the ArrayAdapter's store from that result.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.tm.lged.PreviousInspectionReportActivity;
import com.tm.lged.R;
import com.tm.lged.models.PreviosInspectionReport;

import java.util.Vector;

public class PreviousInspReportListAdapter extends ArrayAdapter<PreviosInspectionReport> {

    Context context;
    private Vector<PreviosInspectionReport> mAvailablelist;
    /**
     * Refers to the constructor's list until a filter is published, and afterwards to the result
     * Vector.
     */
    private Vector<PreviosInspectionReport> originalList;
    private CountryFilter filter;
    ViewHolder holder;
    private LayoutInflater mInflater;


    public PreviousInspReportListAdapter(Context context, int textViewResourceId,
                                         Vector<PreviosInspectionReport> List) {
        super(context, textViewResourceId, List);
        this.context = context;
        mAvailablelist = new Vector<>();
        originalList = List;
        this.mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Sized from the static list, so the rows shown follow that list and not the instance
        // fields.
        return PreviousInspectionReportActivity.originalList.size();
    }

    /**
     * Indexes the instance list, which after filtering is the result Vector rather than the list
     * getView reads.
     */
    public PreviosInspectionReport getPreviousInspReportList(int index) {
        return originalList.get(index);
    }

    /**
     * Appends to the instance list and notifies. The displayed rows grow only when this list is
     * the static one.
     */
    public void addPreviousInspReportList(PreviosInspectionReport previosInspectionReport) {
        originalList.add(previosInspectionReport);
        mAvailablelist.add(previosInspectionReport);
        notifyDataSetChanged();
    }

    /**
     * Empties both Vectors without notifying observers.
     */
    public void clearAdapter() {
        mAvailablelist.removeAllElements();
        originalList.removeAllElements();
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and then shared by all filtering calls.
        if (filter == null)
            filter = new CountryFilter();

        return filter;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_previous_report, null);

            holder.insp_date = (TextView) convertView.findViewById(R.id.insp_date);
            holder.insp_title = (TextView) convertView.findViewById(R.id.insp_title);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Takes the report at this position from the static list, which is also the source for
        // getCount.
        PreviosInspectionReport report = PreviousInspectionReportActivity.originalList.get(position);
        holder.insp_date.setText("" + report.getInspDate());
        holder.insp_title.setText("" + report.getInspTitle());

        return convertView;
    }


    public class ViewHolder {
        TextView insp_date;
        TextView insp_title;
    }

    class CountryFilter extends Filter {
        @SuppressWarnings({"unchecked"})
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lower-cases the constraint so that the title check below ignores case.
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {
                // Example: the constraint "road" matches the title "Main Road Survey", because the
                // lower-cased title contains "road".
                Vector<PreviosInspectionReport> founded = new Vector<PreviosInspectionReport>();

                // The length is taken once before the loop, so the loop relies on the static list
                // not shrinking during filtering.
                int Availablelength = PreviousInspectionReportActivity.originalList.size();
                for (int i = 0; i < Availablelength; i++) {
                    PreviosInspectionReport p = PreviousInspectionReportActivity.originalList.get(i);
                    if (p.getInspTitle().toString().toLowerCase().contains(constraint)) {
                        founded.add(p);
                    }
                }
                results.count = founded.size();
                results.values = founded;


            } else {

                // With an empty constraint, the result is a copy of the static list, so clearing
                // the static list in publishResults does not empty the result too.
                synchronized (this) {
                    results.values = new Vector<PreviosInspectionReport>(PreviousInspectionReportActivity.originalList);
                    results.count = PreviousInspectionReportActivity.originalList.size();
                }
            }

            return results;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Replaces the instance list with the result.
            originalList = (Vector<PreviosInspectionReport>) results.values;
            notifyDataSetChanged();
            // The ArrayAdapter's store is the static list, which count and rows read. Rebuilding it
            // from the result shows the filtered rows. Each add also notifies observers.
            clear();
            // The loop below adds each match back in its original order.
            int length = originalList.size();

            for (int i = 0; i < length; i++) {
                add(originalList.get(i));
            }
            notifyDataSetInvalidated();
        }
    }

}
