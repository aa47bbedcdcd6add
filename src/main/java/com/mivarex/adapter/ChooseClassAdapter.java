package com.mivarex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivarex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of category names with one highlighted cell, like ChooseExamActivity's inner adapters.
 * The screen handles taps through the grid's OnItemClickListener and calls setSelectedPosition,
 * so the cells themselves take no clicks.
 */
public abstract class ChooseClassAdapter<T> extends BaseAdapter {

    private List<T> list = new ArrayList<>();
    /**
     * Stays -1 until setSelectedPosition is called, so no cell starts highlighted.
     */
    private int selectedPosition = -1;
    private Context ctx;

    public ChooseClassAdapter(Context ctx, List<T> list) {
        this.ctx = ctx;
        // A null list keeps the empty list, so getCount returns 0.
        if (list != null) {
            // The caller's list itself, so later changes to it show after notifyDataSetChanged.
            this.list = list;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Highlights the cell at position (-1 for none); call notifyDataSetChanged/Invalidated after. */
    public void setSelectedPosition(int position) {
        // There is no range check: a position outside the list simply highlights no cell.
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.item_chooseclass, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and the color, because a recycled cell keeps the state
        // of the row it showed before.
        if (selectedPosition == position) {
            viewHolder.textView.setBackgroundResource(R.mipmap.button_selected);
            viewHolder.textView.setTextColor(Color.rgb(255, 255, 255));
        } else {
            viewHolder.textView.setBackgroundResource(R.mipmap.button_unselect);
            viewHolder.textView.setTextColor(Color.rgb(51, 51, 51));
        }
        viewHolder.textView.setText(name(list.get(position)));
        return convertView;
    }

    /**
     * Gives the text for one cell. It is called on every bind.
     */
    protected abstract String name(T item);

    class ViewHolder {
        TextView textView;
    }
}
