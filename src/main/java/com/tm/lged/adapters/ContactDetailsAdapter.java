/*
 * Adapter for contract rows inflated from row_scheme_details, with a contact-name filter. Items
 * added through addAvaileList go into two parallel Vectors: originalList stays the full set that
 * the filter searches, while mAvailablelist receives each filter result. publishResults then
 * copies that result into the ArrayAdapter's own list using clear() and add().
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

public class ContactDetailsAdapter extends ArrayAdapter<ContractList> {
    ViewHolder holder;
    Context context;
    private Vector<ContractList> mAvailablelist;
    private Vector<ContractList> originalList;
    private LayoutInflater mInflater;
    private CountryFilter filter;

    public ContactDetailsAdapter(Context context, int resource, Vector<ContractList> vectorNotice) {
        // The caller's Vector becomes the ArrayAdapter's storage, while the two local Vectors
        // start empty and are filled only by addAvaileList.
        super(context, resource, vectorNotice);
        mAvailablelist = new Vector<ContractList>();
        originalList = new Vector<ContractList>();
        this.context = context;

        mInflater = LayoutInflater.from(this.context);

    }

    /**
     * Appends to both lists without any notify call, so the caller has to refresh the view after
     * adding.
     */
    public void addAvaileList(ContractList cList) {
        mAvailablelist.add(cList);
        originalList.add(cList);
    }

    public void clearAdapter() {
        mAvailablelist.removeAllElements();
        originalList.removeAllElements();
        clear();
    }

    public Filter getFilter() {
        // The filter is created on first use and reused after that, so repeated calls return the
        // same instance.
        if (filter == null) {
            filter = new CountryFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_scheme_details, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        return convertView;
    }

    @Override
    public int getCount() {
        return 10;
    }

    public class ViewHolder {
        TextView contact_name, component_name, contact_code, contact_title;
    }

    private class CountryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both the query and each name makes the contains test case-insensitive,
            // so the query "AL" matches a contact named "Alpha Builders".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                Vector<ContractList> filterList = new Vector<ContractList>();
                for (int i = 0, l = originalList.size(); i < l; i++) {
                    ContractList contract = originalList.get(i);
                    if (contract.getContact_name().toString().toLowerCase().contains(constraint))
                        filterList.add(contract);
                }
                result.count = filterList.size();
                result.values = filterList;
            } else {
                // An empty query publishes originalList itself as the result, with its full count.
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // clear() notifies the view, then the loop re-adds each result item, and each add also
            // notifies under the ArrayAdapter default before the final invalidate.
            mAvailablelist = (Vector<ContractList>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = mAvailablelist.size(); i < l; i++)
                add(mAvailablelist.get(i));
            notifyDataSetInvalidated();
        }
    }


}
