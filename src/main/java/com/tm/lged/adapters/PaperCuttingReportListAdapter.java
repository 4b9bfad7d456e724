/*
 * Lists paper-cutting entries, showing a time and a road code, with a text filter over road codes.
 * The row count and row contents come from the static list PaperCuttingListActivity.originalList,
 * not from the adapter's fields. The instance field originalList starts as the constructor's list
 * and is replaced by each filter result. Filtering reads the static list, and publishing the
 * result clears the ArrayAdapter's store and adds the matches back.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.tm.lged.PaperCuttingListActivity;
import com.tm.lged.R;
import com.tm.lged.models.PaperCuttingModel;

import java.util.Vector;

public class PaperCuttingReportListAdapter extends ArrayAdapter<PaperCuttingModel> {

    Context context;
    private Vector<PaperCuttingModel> mAvailablelist;
    /**
     * Starts as the constructor's list. After a filter is published it refers to the result Vector
     * instead.
     */
    private Vector<PaperCuttingModel> originalList;
    private CountryFilter filter;
    ViewHolder holder;
    private LayoutInflater mInflater;


    public PaperCuttingReportListAdapter(Context context, int textViewResourceId,
                                         Vector<PaperCuttingModel> List) {
        super(context, textViewResourceId, List);
        this.context = context;
        mAvailablelist = new Vector<>();
        originalList = List;
        this.mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Reads the static list, so the number of rows shown always matches that list's current
        // size, whatever the instance fields hold.
        return PaperCuttingListActivity.originalList.size();
    }

    /**
     * Reads the instance list, which after a filter is the result Vector rather than the static
     * list that getView draws from.
     */
    public PaperCuttingModel getPaperCuttingReportList(int index) {
        return originalList.get(index);
    }

    /**
     * Appends to the instance list and notifies. The shown rows grow only if that list is the
     * static one, because count and rows read the static list.
     */
    public void addPaperCuttingReportList(PaperCuttingModel paperCuttingModel) {
        originalList.add(paperCuttingModel);
        mAvailablelist.add(paperCuttingModel);
        notifyDataSetChanged();
    }

    /**
     * No notify happens here, so the view changes only on a later notify or layout pass.
     */
    public void clearAdapter() {
        mAvailablelist.removeAllElements();
        originalList.removeAllElements();
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every filtering call.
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

        // Row data is taken by position from the static list, matching getCount.
        PaperCuttingModel paperCutting = PaperCuttingListActivity.originalList.get(position);
        holder.insp_date.setText("" + paperCutting.getTIME_AT());
        holder.insp_title.setText("" + paperCutting.getROADCODE());

        return convertView;
    }


    public class ViewHolder {
        TextView insp_date;
        TextView insp_title;
    }

    private class CountryFilter extends Filter {
        @SuppressWarnings({"unchecked"})
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching ignores case: both the constraint and each row title (the ROADCODE field) are
            // lower-cased before the contains check.
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // An empty constraint returns a copy of the whole static list as the result.
            if (constraint != null && constraint.toString().length() > 0) {
                // Example: the constraint "r12" matches road code "ABR12X", because the
                // lower-cased "abr12x" contains "r12".
                Vector<PaperCuttingModel> founded = new Vector<PaperCuttingModel>();

                // The size is read once before the loop, so the loop assumes the static list does
                // not shrink during filtering.
                int Availablelength = PaperCuttingListActivity.originalList.size();
                for (int i = 0; i < Availablelength; i++) {
                    PaperCuttingModel p = PaperCuttingListActivity.originalList.get(i);
                    if (p.getROADCODE().toString().toLowerCase().contains(constraint)) {
                        founded.add(p);
                    }
                }
                results.count = founded.size();
                results.values = founded;


            } else {

                // Locks on the filter object while the static list is copied.
                synchronized (this) {
                    results.values = new Vector<PaperCuttingModel>(PaperCuttingListActivity.originalList);
                    results.count = PaperCuttingListActivity.originalList.size();
                }
            }

            return results;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. From here on, originalList refers to the result vector, and
            // the static list (the ArrayAdapter's store, which count and rows read) is rebuilt
            // from it.
            originalList = (Vector<PaperCuttingModel>) results.values;
            // Observers are notified here, again by clear() and by each add() when
            // notify-on-change is on, and last by notifyDataSetInvalidated.
            notifyDataSetChanged();
            clear();
            int length = originalList.size();

            // Re-adds every result entry in order, so the store ends with exactly the matches.
            for (int i = 0; i < length; i++) {
                add(originalList.get(i));
            }
            notifyDataSetInvalidated();
        }
    }

}
