/*
 * Shows inbox entries as rows of inspection title, recipient user name and date-time, with a
 * filter on the recipient name. addInbox appends to both mAvailablelist, the full set that the
 * filter searches, and originalList, the displayed list that getCount, getInbox and getView read.
 * A filter pass replaces originalList with a new Vector of matches and rebuilds the ArrayAdapter's
 * storage from it.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.Inbox;

import java.util.Vector;

public class InboxAdapter extends ArrayAdapter<Inbox> {
    ViewHolder holder;
    Context context;
    private Vector<Inbox> originalList;
    private Vector<Inbox> mAvailablelist;
    private LayoutInflater mInflater;
    private CountryFilter filter;

    public InboxAdapter(Context context, int resource, Vector<Inbox> vectorNotice) {
        // The caller's Vector is used only as ArrayAdapter storage; the two local lists start
        // empty and grow through addInbox.
        super(context, resource, vectorNotice);
        mAvailablelist = new Vector<Inbox>();
        originalList = new Vector<Inbox>();
        this.context = context;

        mInflater = LayoutInflater.from(this.context);

    }

    public int getCount() {
        return originalList.size();
    }

    /**
     * Positions refer to the displayed, possibly filtered list, so the same index can return a
     * different entry after filtering.
     */
    public Inbox getInbox(int position) {
        return originalList.get(position);
    }

    public void addInbox(Inbox inbox) {
        originalList.add(inbox);
        mAvailablelist.add(inbox);
        notifyDataSetChanged();
    }

    /**
     * Empties the full set, the displayed list and the ArrayAdapter storage, so a later empty
     * filter also yields nothing.
     */
    public void clearAdapter() {
        mAvailablelist.removeAllElements();
        originalList.removeAllElements();
        clear();
    }


    public Filter getFilter() {
        if (filter == null) {
            filter = new CountryFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_inbox, null);
            holder.InspTitle = (TextView) convertView.findViewById(R.id.inspTitleText);
            holder.FormName = (TextView) convertView.findViewById(R.id.formNameText);
            holder.DateTime = (TextView) convertView.findViewById(R.id.DateTimeText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Inbox u = originalList.get(position);

        holder.InspTitle.setText("" + u.getInspectionTitle());
        // The FormName field shows the recipient user name, which is the same value the filter
        // matches.
        holder.FormName.setText("" + u.getToUserName());
        holder.DateTime.setText("" + u.getDateTime());


        return convertView;
    }

    public class ViewHolder {
        TextView InspTitle, FormName, DateTime;
    }

    private class CountryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both sides makes the search case-insensitive, so the query "AD" matches
            // the user name "admin".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                Vector<Inbox> filterList = new Vector<Inbox>();
                for (int i = 0, l = mAvailablelist.size(); i < l; i++) {
                    Inbox inbox = mAvailablelist.get(i);
                    if (inbox.getToUserName().toString().toLowerCase().contains(constraint))
                        filterList.add(inbox);
                }
                result.count = filterList.size();
                result.values = filterList;
            } else {
                synchronized (this) {
                    // A copy, so the shown list never is the same Vector as mAvailablelist.
                    result.values = new Vector<Inbox>(mAvailablelist);
                    result.count = mAvailablelist.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Swapping in the result Vector changes what getCount reports, and the clear-and-add
            // loop keeps the ArrayAdapter storage equal to it before the view is invalidated.
            originalList = (Vector<Inbox>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = originalList.size(); i < l; i++)
                add(originalList.get(i));
            notifyDataSetInvalidated();
        }
    }
}
