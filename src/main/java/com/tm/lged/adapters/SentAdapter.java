/*
 * Backs a list view of Sent records, one row each, and narrows the rows by a text query. addSent
 * appends to two Vectors: mAvailablelist keeps every record added since the last clearAdapter and
 * is what the filter searches, while originalList is what getCount, getSent and getView show. The
 * filter scans on a worker thread, and publishResults swaps in a new originalList on the UI
 * thread, so clearing the query brings every record back.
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
import com.tm.lged.models.Sent;

import java.util.Vector;

public class SentAdapter extends ArrayAdapter<Sent> {
    ViewHolder holder;
    private Vector<Sent> originalList;
    private Vector<Sent> mAvailablelist;
    Context context;
    private LayoutInflater mInflater;
    private CountryFilter filter;

    public SentAdapter(Context context, int resourceId,
                        Vector<Sent> objects) {
        // The objects Vector reaches only ArrayAdapter's storage; both lists here start empty, so
        // rows appear only after addSent.
        super(context, resourceId, objects);

        this.context = context;
        mAvailablelist = new Vector<Sent>();
        this.originalList = new Vector<Sent>();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts originalList, so the row count follows the current filter result.
        return originalList.size();

    }

    public Sent getSent(int position) {
        return originalList.get(position);
    }

    /**
     * While a query is applied, the new record is shown even if it does not match that query.
     */
    public void addSent(Sent chat) {
        originalList.add(chat);
        mAvailablelist.add(chat);
        notifyDataSetChanged();
    }

    /**
     * After a filter pass the two lists are separate Vectors, so both must be emptied, along with
     * ArrayAdapter's storage.
     */
    public void clearAdapter() {
        mAvailablelist.removeAllElements();
        originalList.removeAllElements();
        clear();
    }

    public Filter getFilter() {
        if (filter == null)
            filter = new CountryFilter();
        return filter;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_sent, null);

            holder.InspTitle = (TextView) convertView.findViewById(R.id.inspTitleText);
            holder.FormName = (TextView) convertView.findViewById(R.id.formNameText);
            holder.DateTime = (TextView) convertView.findViewById(R.id.DateTimeText);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }




        Sent sent = originalList.get(position);


        // Concatenating with "" makes each value a String, so a null would show as the text null.
        holder.InspTitle.setText(""+sent.getInspectionTitle());
        holder.FormName.setText(""+sent.getToUserName());
        holder.DateTime.setText(""+sent.getDateTime());

        return convertView;
    }

    public class ViewHolder {
        TextView InspTitle,FormName,DateTime;

    }

    private class CountryFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults oReturn = new FilterResults();
            final Vector<Sent> results = new Vector<Sent>();
            constraint = constraint == null ? null : constraint.toString().toLowerCase();

            if (constraint != null && constraint.toString().length() > 0) {
                for(int i = 0, l = mAvailablelist.size(); i < l; i++)
                {
                    Sent sent = mAvailablelist.get(i);
                    // Case-insensitive substring test: query "ENG" becomes "eng" and keeps a
                    // record whose getToUserName is "Site Engineer".
                    if(sent.getToUserName().toString().toLowerCase().contains(constraint))
                        results.add(sent);
                }
                oReturn.count = results.size();
                oReturn.values = results;
            }
            else
            {
                synchronized(this)
                {
                    // Hands back a copy, so originalList never is the same Vector as mAvailablelist.
                    oReturn.values = new Vector<Sent>(mAvailablelist);
                    oReturn.count = mAvailablelist.size();
                }
            }
            return oReturn;
        }

        // Invoked in the UI thread to publish the filtering results in the
        // user interface.
        @SuppressWarnings("unchecked")

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {


            // ArrayAdapter's storage is rebuilt from the result so that it matches originalList
            // before the view is invalidated.
            originalList = (Vector<Sent>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = originalList.size(); i < l; i++)

                add(originalList.get(i));
            notifyDataSetInvalidated();

        }
    }


}
