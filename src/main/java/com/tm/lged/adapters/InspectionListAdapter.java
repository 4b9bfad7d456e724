/*
 * Lists inspection entries. Each row shows a title and four tap areas whose clicks go to an
 * AdapterCallbackInspection with a code: 1 from rlNew, 2 from rlDraft, 3 from rlPreview and 4 from
 * rlDraftClear. Rows come from a private copy of the constructor's list, and addContract appends
 * to that copy. addContract also replaces the scheme, component and road-code strings that every
 * row uses, so the latest call decides the keys for all rows. getView asks CacheThis whether draft
 * and final files exist, names each file from a prefix, the inspection ID and either the component
 * and road code or the scheme ID, and shows or hides the row's markers from the answers.
 */
package com.tm.lged.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.InspectionListModel;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.CacheThis;

import java.util.Vector;

public class InspectionListAdapter extends ArrayAdapter<InspectionListModel> {

    Context context;
    /**
     * Row store read by getCount and getView. It is filled with the constructor list's elements,
     * so later additions to the caller's Vector do not appear here. Only clearAdapter also touches
     * the ArrayAdapter's own store.
     */
    private Vector<InspectionListModel> originalList;
    private AdapterCallbackInspection callback;
    private Activity activity;
    /**
     * Holds the holder of the row bound most recently, and each getView call reassigns it. Click
     * listeners read positions from view tags, not from this field.
     */
    ViewHolder holder;
    private LayoutInflater mInflater;
    /**
     * Compared with "000" in getView to choose how cache file names are built. It must be non-null
     * for those checks to run.
     */
    private String scheme_Id;

    /**
     * Component and road code start empty and change only through addContract. Until then, the
     * "000" branch builds names from the prefix and inspection ID alone.
     */
    private String component_ID ="";
    private String road_Code ="";
    private Boolean isDelete = false;


    /**
     * The list goes to ArrayAdapter unchanged and is copied into originalList, so the two stores
     * are separate Vectors from here on.
     */
    public InspectionListAdapter(Context context, int textViewResourceId,
                                 Vector<InspectionListModel> List, AdapterCallbackInspection cb, Activity activity, String scheme_Id) {
        super(context, textViewResourceId, List);
        this.context = context;
        originalList = new Vector<InspectionListModel>();
        originalList.addAll(List);
        callback = cb;
        this.activity = activity;
        this.scheme_Id =  scheme_Id;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The count comes from the copied list, not from ArrayAdapter's store, so only the
        // constructor list and addContract calls decide the rows.
        return originalList.size();
    }

    public InspectionListModel getContractList(int index) {
        return originalList.get(index);
    }

    /**
     * Besides appending the row, this overwrites the shared keys. Every visible row is rebuilt
     * with the new keys when notifyDataSetChanged redraws it.
     */
    public void addContract(InspectionListModel contract, String scheme_id,
                            String component_Id, String road_code) {
        scheme_Id = scheme_id;
        component_ID = component_Id;
        road_Code = road_code;
        originalList.add(contract);
        notifyDataSetChanged();
    }

    /**
     * Empties both stores. ArrayAdapter.clear() also notifies observers when notify-on-change is
     * on, which is its default.
     */
    public void clearAdapter() {
        originalList.removeAllElements();
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and looks up the child views once per new row view, and reuses the holder kept
        // in the tag when a view is recycled.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_inspectionlist, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);

            holder.rlNew = (RelativeLayout) convertView.findViewById(R.id.rlNew);
            holder.rlDraft = (RelativeLayout) convertView.findViewById(R.id.rlDraft);
            holder.imgright = (ImageView)convertView.findViewById(R.id.imgright);

            holder.rlPreview = (RelativeLayout) convertView.findViewById(R.id.rlPreview);
            holder.rlDraftClear = (RelativeLayout) convertView.findViewById(R.id.rlDraftClear);

            holder.previewTik = (ImageView)convertView.findViewById(R.id.previewTik);
            holder.dClear = (ImageView)convertView.findViewById(R.id.dClear);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        InspectionListModel contract = originalList.get(position);
        holder.title.setText("" + contract.getTITLE());

        // The position is stored as a string tag on each tap area and rewritten on every bind, so
        // a recycled view reports its current row when tapped.
        holder.rlNew.setTag(position + "");
        holder.rlNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                callback.onMethodCallback(position, 1, "", scheme_Id, component_ID, road_Code);
            }
        });

        holder.rlDraft.setTag(position + "");
        holder.rlPreview.setTag(position + "");

        holder.rlDraftClear.setTag(position + "");

        // The rlDraft tag was just set to this position, so this is the current row's inspection
        // ID.
        String inspectionID = originalList.get(Integer.parseInt(holder.rlDraft.getTag().toString())).getInspectionID();

        // Any exception thrown while checking the cache stops the remaining visibility updates.
        // Those markers keep whatever state the recycled view last had.
        try {
            // Example: with inspection ID "12", component "C3" and road "R7", the draft name is
            // "draft_inspection_web12C3R7". With scheme "45", the else branch uses
            // "draft_inspection_web1245".
            if (scheme_Id.equals("000")){

                // imgright appears when either an inspection draft or a team-indication draft
                // exists.
                if (CacheThis.fileExists(activity,"draft_inspection_web"+inspectionID+component_ID+road_Code)){
                    holder.imgright.setVisibility(View.VISIBLE);
                }else if (CacheThis.fileExists(activity,"draft_team_indication"+inspectionID+component_ID+road_Code)){
                    holder.imgright.setVisibility(View.VISIBLE);
                }else {
                    holder.imgright.setVisibility(View.GONE);
                }

                // previewTik is shown only for a final file, and its visibility later gates the
                // preview tap.
                if (CacheThis.fileExists(activity,"final_inspection_web"+inspectionID+component_ID+road_Code)){
                    holder.previewTik.setVisibility(View.VISIBLE);
                }else {
                    holder.previewTik.setVisibility(View.GONE);
                }

                // dClear is shown when any of the three files exists. INVISIBLE keeps its space in
                // the layout, unlike GONE.
                if (CacheThis.fileExists(activity,"draft_inspection_web"+inspectionID+component_ID+road_Code)
                        || CacheThis.fileExists(activity,"final_inspection_web"+inspectionID+component_ID+road_Code)
                        || CacheThis.fileExists(activity,"draft_team_indication"+inspectionID+component_ID+road_Code)){

                    holder.dClear.setVisibility(View.VISIBLE);
                }else {
                    holder.dClear.setVisibility(View.INVISIBLE);
                }
            }else {
                if (CacheThis.fileExists(activity,"draft_inspection_web"+inspectionID+scheme_Id)){
                    holder.imgright.setVisibility(View.VISIBLE);
                }else if (CacheThis.fileExists(activity,"draft_team_indication"+inspectionID+scheme_Id)){
                    holder.imgright.setVisibility(View.VISIBLE);
                }else {
                    holder.imgright.setVisibility(View.GONE);
                }

                if (CacheThis.fileExists(activity,"final_inspection_web"+inspectionID+scheme_Id)){
                    holder.previewTik.setVisibility(View.VISIBLE);
                }else {
                    holder.previewTik.setVisibility(View.GONE);
                }

                if (CacheThis.fileExists(activity,"draft_inspection_web"+inspectionID+scheme_Id)
                        || CacheThis.fileExists(activity,"final_inspection_web"+inspectionID+scheme_Id)
                        || CacheThis.fileExists(activity,"draft_team_indication"+inspectionID+scheme_Id)){

                    holder.dClear.setVisibility(View.VISIBLE);
                }else {
                    holder.dClear.setVisibility(View.INVISIBLE);
                }
            }

        }catch (Exception d){

        }

        // The inspection ID is looked up again at tap time from the tagged position, and is sent
        // with code 2 and the current keys.
        holder.rlDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());

                String inspectionID = originalList.get(position).getInspectionID();
                callback.onMethodCallback(position,2, inspectionID, scheme_Id, component_ID, road_Code);
            }
        });

        holder.rlPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of previewTik, set during binding, decides between calling back
                // with code 3 and showing a message.
                View tikView = v.findViewById(R.id.previewTik);
                if (tikView.getVisibility() == View.VISIBLE){
                    int position = Integer.parseInt(v.getTag().toString());

                    String inspectionID = originalList.get(position).getInspectionID();
                    callback.onMethodCallback(position,3, inspectionID, scheme_Id,component_ID, road_Code);
                }else {
                    AlertMessage.showMessage(context,"","Data not available!");
                }
            }
        });

        holder.rlDraftClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the preview area, using dClear; a visible marker sends code 4.
                View tikView = v.findViewById(R.id.dClear);
                if (tikView.getVisibility() == View.VISIBLE){
                    int position = Integer.parseInt(v.getTag().toString());
                    String inspectionID = originalList.get(position).getInspectionID();
                    callback.onMethodCallback(position,4, inspectionID, scheme_Id,component_ID, road_Code);
                }else {
                    AlertMessage.showMessage(context,"","Data not available!");
                }
            }
        });

        return convertView;
    }


    public class ViewHolder {
        TextView title;
        RelativeLayout rlNew;
        RelativeLayout rlDraft, rlPreview, rlDraftClear;
        ImageView imgright, previewTik, dClear;
    }


}
