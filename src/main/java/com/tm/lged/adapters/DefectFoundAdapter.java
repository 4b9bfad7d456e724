/*
 * Lists defects found, each row with item, design and finding text plus a cross icon that reports
 * the row position to an AdapterCallback. Rows come from the list passed to the constructor, but
 * the row count comes from the static DamarageYesActivity.addedDefect list. The two must hold the
 * same number of items, or getView can index past the end of originalList.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.lged.DamarageYesActivity;
import com.tm.lged.R;
import com.tm.lged.models.DamarageDefectModel;

import java.util.ArrayList;

public class DefectFoundAdapter extends ArrayAdapter<DamarageDefectModel> {
    ViewHolder holder;
    Context context;
    private ArrayList<DamarageDefectModel> originalList;

    private LayoutInflater mInflater;
    private AdapterCallback callback;

    public DefectFoundAdapter(Context context, int resource, ArrayList<DamarageDefectModel> originalList, AdapterCallback callback) {
        // The caller's list is stored both as ArrayAdapter storage and as originalList, so
        // addContract and clearAdapter act on that one list.
        super(context, resource, originalList);
        this.context = context;
        this.originalList = originalList;
        this.callback = callback;
        mInflater = LayoutInflater.from(this.context);

    }

    /**
     * The row count is read from addedDefect on each call, so changes to that static list show up
     * after the next notify.
     */
    public int getCount() {
        return DamarageYesActivity.addedDefect.size();
    }

    public DamarageDefectModel getContractList(int position) {
        return originalList.get(position);
    }

    public void addContract(DamarageDefectModel contract) {
        originalList.add(contract);
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        // Clearing originalList already empties the shared list, so clear() then only notifies the
        // view.
        originalList.clear();
        clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_defect_yes, null);
            holder.tvItem = (TextView) convertView.findViewById(R.id.item);
            holder.tvDesign = (TextView) convertView.findViewById(R.id.design);
            holder.tvFind = (TextView) convertView.findViewById(R.id.find);
            holder.imgCross = (ImageView) convertView.findViewById(R.id.imgCross);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DamarageDefectModel u = originalList.get(position);
        holder.tvItem.setText(u.getItems());
        holder.tvDesign.setText(u.getDesign());
        holder.tvFind.setText(u.getFind());

        // The listener is rebound on each getView so a recycled row reports its current position;
        // code 2 signals the cross tap.
        holder.imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMethodCallback(position, 2);
            }
        });

        return convertView;
    }


    public class ViewHolder {
        TextView tvItem, tvDesign, tvFind;
        ImageView imgCross;
    }

}
