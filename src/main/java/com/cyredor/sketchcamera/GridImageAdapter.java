/*
 * Supplies a grid with one cell per image path, each cell showing a label and a thumbnail decoded
 * from that file. Cells are inflated once and then recycled: a ViewHolder stored as the view's tag
 * keeps the title and image views, so a reused cell skips the lookups. Item and id are simply the
 * position.
 */
package com.cyredor.sketchcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GridImageAdapter extends BaseAdapter {

    private Activity activity;
    private String[] imagePaths;
    private String[] labels;
    private LayoutInflater inflater = null;

    static class ViewHolder {
        TextView title;
        ImageView image;
    }

    public GridImageAdapter(Activity a, String[] fileList, String[] labelList) {
        activity = a;
        imagePaths = fileList;
        labels = labelList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null path array yields an empty grid rather than a failure.
        return imagePaths == null ? 0 : imagePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.text);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        
        // labels is indexed by the same position as imagePaths, so it needs at least as many
        // entries.
        holder.title.setText(labels[position]);
        // The file is decoded again on every bind, recycled cells included, asking ActivityCamera
        // for a sample sized to 100 by 100.
        Bitmap bmp = ActivityCamera.decodeSampledFile(imagePaths[position], 100, 100);
        Log.i("GridViewAdapter","bmp.width=" + bmp.getWidth() + ",bmp.height=" + bmp.getHeight());
        holder.image.setImageBitmap(bmp);
        return convertView;
    }
}
