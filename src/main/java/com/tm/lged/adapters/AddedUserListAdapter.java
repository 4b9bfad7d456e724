/*
 * Lists added users, each row showing name, designation and office, with an arrow icon that
 * reports the row to an AdapterCallback. The constructor points the ArrayAdapter, originalList and
 * mAvailablelist at the same ArrayList. As a result, addUser and clearAdapter change the list the
 * caller passed in, and that is the list all views read.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.UserList;

import java.util.ArrayList;

public class AddedUserListAdapter extends ArrayAdapter<UserList> {
    ViewHolder holder;
    Context context;
    private ArrayList<UserList> originalList;
    private ArrayList<UserList> mAvailablelist;
    private LayoutInflater mInflater;
    private AdapterCallback callback;

    public AddedUserListAdapter(Context context, int resource, ArrayList<UserList> userArrayList, AdapterCallback callback) {
        super(context, resource, userArrayList);
        mAvailablelist = new ArrayList<UserList>();
        originalList = new ArrayList<UserList>();
        this.context = context;
        // Both assignments replace the empty lists created above with the caller's list itself, so
        // no copy is made.
        this.mAvailablelist = userArrayList;
        this.originalList = userArrayList;
        this.callback = callback;
        mInflater = LayoutInflater.from(this.context);

    }

    public int getCount() {
        return originalList.size();
    }

    public UserList getUserList(int position) {
        return originalList.get(position);
    }

    public void addUser(UserList user) {
        originalList.add(user);
        notifyDataSetChanged();
    }

    /**
     * originalList and the ArrayAdapter's storage are one list here, so the second clear() empties
     * it again and notifies the view.
     */
    public void clearAdapter() {
        originalList.clear();
        clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_added_user, null);
            holder.fullName = (TextView) convertView.findViewById(R.id.userNameText);
            holder.desiName = (TextView) convertView.findViewById(R.id.desiText);
            holder.officeName = (TextView) convertView.findViewById(R.id.officeText);
            holder.add = (ImageView) convertView.findViewById(R.id.arrow);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserList u = originalList.get(position);

        // Concatenating with "" makes a null field show as the text "null".
        holder.fullName.setText("" + u.getFullName());
        holder.desiName.setText("" + u.getDesignation());
        holder.officeName.setText("" + u.getOfficeName());
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first inflated for; code 2 marks the arrow tap.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMethodCallback(position, 2);
            }
        });

        return convertView;
    }


    public class ViewHolder {
        TextView fullName, desiName, officeName;
        ImageView add;
    }


}
