/*
 * Shows a grid of images decoded from file paths, followed by one extra cell with the camera icon.
 * A tap on any cell sends that cell's position with code 2 to an AdapterCallback. The cells read
 * productList, a private copy of the constructor's list that addImage extends.
 */
package com.tm.lged.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tm.lged.R;
import com.tm.lged.utils.PorterShapeImageView;

import java.util.ArrayList;

public class ProductListGridAdapter extends ArrayAdapter<String> {
    /**
     * Holds the image paths drawn by getView. It is separate from the list given to ArrayAdapter,
     * so addImage changes only this list.
     */
    private ArrayList<String> productList = new ArrayList<String>();
    private Context context;
    private AdapterCallback callback;
    private ArrayList<String> originalList;

    public ProductListGridAdapter(Context context, int textViewResourceId, ArrayList<String> list, AdapterCallback callback) {
        super(context, textViewResourceId, list);
        productList.addAll(list);
        originalList = new ArrayList<String>();
        originalList.addAll(list);
        this.context = context;
        this.callback = callback;
    }

    // One cell more than there are images; the last one shows no picture.
    @Override
    public int getCount() {
        // Example: with 3 paths the count is 4; positions 0 to 2 show decoded images and position
        // 3 shows the camera icon.
        return productList.size() + 1;
    }

    public void addImage(String imagePath) {
        productList.add(imagePath);
        // The notify redraws the grid so that the new image takes the camera cell's place, and a
        // new camera cell appears after it.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // The inflater is fetched from the context on every getView call.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_grid_layout, null);
            holder = new MyViewHolder();
            holder.image = (PorterShapeImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        if(position < productList.size()){
            // Decodes the whole file at full size each time the cell is bound. BitmapFactory
            // returns null for a file it cannot decode, which leaves the cell without an image.
            Bitmap lBitmap = BitmapFactory.decodeFile("" + productList.get(position));
            holder.image.setImageBitmap(lBitmap);
        } else {
            holder.image.setImageResource(android.R.drawable.ic_menu_camera);
        }

        // The position tag lets the callback tell the camera cell apart: its position equals
        // productList.size().
        holder.image.setTag(position + "");
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                callback.onMethodCallback(position, 2);
            }
        });

        return convertView;
    }

    private class MyViewHolder {
        PorterShapeImageView image;
    }
}
