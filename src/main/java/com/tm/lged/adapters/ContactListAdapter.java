/*
 * Shows contracts as rows of contact name, project name and date with time, filtered by contact
 * name. mAvailablelist holds every added contract, while originalList holds what is shown;
 * getCount, getContractList and getView all read originalList. A filter pass searches
 * mAvailablelist, replaces originalList with the matches, and rebuilds the ArrayAdapter's own list
 * to match. After a filter, originalList is a new Vector rather than the one the constructor
 * created.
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
import com.tm.lged.models.ContractList;

import java.util.Vector;

public class ContactListAdapter extends ArrayAdapter<ContractList> {
    ViewHolder holder;
    Context context;
    private Vector<ContractList> originalList;
    private Vector<ContractList> mAvailablelist;
    private LayoutInflater mInflater;
    private CountryFilter filter;

    public ContactListAdapter(Context context, int resource, Vector<ContractList> vectorNotice) {
        // ArrayAdapter keeps the caller's Vector as its storage, so the clear() and add() calls in
        // clearAdapter and publishResults rewrite that Vector.
        super(context, resource, vectorNotice);
        mAvailablelist = new Vector<ContractList>();
        originalList = new Vector<ContractList>();
        this.context = context;

        mInflater = LayoutInflater.from(this.context);

    }

    /**
     * Counting originalList makes the list view show only the current filter result, not the full
     * set.
     */
    public int getCount() {
        return originalList.size();
    }

    public ContractList getContractList(int position) {
        return originalList.get(position);
    }

    /**
     * Each contract goes into both lists, so it appears at once even while a filter is active and
     * stays in mAvailablelist for later searches.
     */
    public void addContract(ContractList contract) {
        originalList.add(contract);
        mAvailablelist.add(contract);
        notifyDataSetChanged();
    }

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
            convertView = mInflater.inflate(R.layout.row_contactlist, null);
            holder.contact_name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
            holder.DateTime = (TextView) convertView.findViewById(R.id.DateTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContractList u = originalList.get(position);
        holder.contact_name.setText("" + u.getContact_name());
        holder.projectName.setText("" + u.getProject_name());
        // Date and time share one text field, separated by two spaces, a bar and two spaces.
        holder.DateTime.setText(u.getDate() + "  |  " + u.getTime());

        return convertView;
    }

    public class ViewHolder {
        TextView contact_name, projectName, DateTime;
    }

    private class CountryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and the names are both lowercased, so the match is a case-insensitive
            // substring: "ice" finds both "Rice Mill" and "NICE Traders".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                Vector<ContractList> filterList = new Vector<ContractList>();
                for (int i = 0, l = mAvailablelist.size(); i < l; i++) {
                    ContractList contract = mAvailablelist.get(i);
                    if (contract.getContact_name().toString().toLowerCase().contains(constraint))
                        filterList.add(contract);
                }
                result.count = filterList.size();
                result.values = filterList;
            } else {
                synchronized (this) {
                    // A copy, so originalList and mAvailablelist never become the same Vector.
                    result.values = new Vector<ContractList>(mAvailablelist);
                    result.count = mAvailablelist.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // The filtered Vector becomes the displayed list. The loop then copies it into the
            // ArrayAdapter storage so both agree, and notifyDataSetInvalidated makes the view
            // rebuild.
            originalList = (Vector<ContractList>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = originalList.size(); i < l; i++)
                add(originalList.get(i));
            notifyDataSetInvalidated();
        }
    }
}
