/*
 * Backs a list view of UserList entries, each row showing full name, designation and office name,
 * and sends a whole-row tap back through AdapterCallback. addUser appends to mAvailablelist, the
 * full set the filter searches, and to originalList, the set that getCount, getUserList and
 * getView show. A query keeps users whose full name contains it, ignoring case. publishResults
 * replaces originalList with the matches on the UI thread, and an empty query restores every user
 * added since the last clearAdapter.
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
import com.tm.lged.models.UserList;

import java.util.Vector;

public class UserListAdapter extends ArrayAdapter<UserList> {
    ViewHolder holder;
    private Vector<UserList> originalList;
    private Vector<UserList> mAvailablelist;
    Context context;
    private LayoutInflater mInflater;
    private CountryFilter filter;
    private AdapterCallback callback;

    public UserListAdapter(Context context, int resourceId,
                           Vector<UserList> objects,AdapterCallback callback) {
        // The objects Vector reaches only ArrayAdapter's storage; rows come from originalList,
        // which stays empty until addUser runs.
        super(context, resourceId, objects);

        this.context = context;
        mAvailablelist = new Vector<UserList>();
        this.originalList = new Vector<UserList>();
        this.callback=callback;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts the shown list, so it shrinks and grows with each filter result.
        return originalList.size();

    }

    public UserList getUserList(int position) {
        return originalList.get(position);
    }

    public void addUser(UserList user) {
        originalList.add(user);
        // Adding to both lists lets a later query find the user; while a query is applied, the
        // user is shown even if it does not match.
        mAvailablelist.add(user);
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        // Once a filter has published, the two lists are separate Vectors, so each is emptied
        // along with ArrayAdapter's storage.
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
            convertView = mInflater.inflate(R.layout.row_userlist, null);

            holder.fullName = (TextView) convertView.findViewById(R.id.userNameText);
            holder.desiName = (TextView) convertView.findViewById(R.id.desiText);
            holder.officeName = (TextView) convertView.findViewById(R.id.officeText);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        UserList user = originalList.get(position);

        holder.fullName.setText(""+user.getFullName());
        holder.desiName.setText(""+user.getDesignation());
        holder.officeName.setText(""+user.getOfficeName());

        // The listener is set on every bind, so a recycled row reports its current position. That
        // position indexes the filtered originalList, so getUserList(position) returns the tapped
        // user.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callback.onMethodCallback(position,2);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView fullName,desiName,officeName;

    }

    private class CountryFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults oReturn = new FilterResults();
            final Vector<UserList> results = new Vector<UserList>();
            constraint = constraint == null ? null : constraint.toString().toLowerCase();

            if (constraint != null && constraint.toString().length() > 0) {
                // Locked like the copy below, so addUser or clearAdapter cannot change it mid-loop.
                synchronized(mAvailablelist) {
                for(int i = 0, l = mAvailablelist.size(); i < l; i++)
                {
                    UserList user = mAvailablelist.get(i);
                    // Example: query "Eng" becomes "eng" and keeps a user whose full name is "Site
                    // Engineer", but not one named "Office Clerk".
                    if(user.getFullName().toString().toLowerCase().contains(constraint))
                        results.add(user);
                }
                }
                oReturn.count = results.size();
                oReturn.values = results;
            }
            else
            {
                synchronized(mAvailablelist)
                {
                    // Hands back a copy, so originalList never is the same Vector as mAvailablelist.
                    oReturn.values = new Vector<UserList>(mAvailablelist);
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


            // The result becomes the shown list, then ArrayAdapter's storage is refilled from it
            // so both hold the same users before the view is invalidated.
            originalList = (Vector<UserList>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = originalList.size(); i < l; i++)

                add(originalList.get(i));
            notifyDataSetInvalidated();

        }
    }


}
