/*
 * Shows a list of menu items, each row with an icon, a title and a subtitle, using a single row
 * layout. setData swaps the whole list and asks the list to redraw. getView reuses a recycled row
 * when one is given, otherwise it inflates a new one, then fills the three views from the item at
 * that position.
 */
package com.dorronex.business.main.adapter;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.main.model.SliderMenuItem;
import com.dorronex.util.CommonUtils;

import java.util.List;

public final class SliderMenuAdapter extends BaseAdapter {

    /**
     * Public and read directly by getCount and getView, so the row count always follows this
     * list's size.
     */
    public List<SliderMenuItem> data;
    public Context context;

    public SliderMenuAdapter(List<SliderMenuItem> data, Context context) {
        Intrinsics.checkParameterIsNotNull(data,"data");
        Intrinsics.checkParameterIsNotNull(context,"context");
        this.data = data;
        this.context = context;
    }

    public final void setData(List<SliderMenuItem> data) {
        Intrinsics.checkParameterIsNotNull(data,"data");
        // Rejects null, then redraws every row from the new list.
        this.data = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it refers to a different item after setData reorders or
        // replaces the list.
        return position;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no row to recycle. Child views are then found through
        // CommonUtils.findViewWithCache instead of a view holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_slidermenu, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view,"LayoutInflater.from(cont…lidermenu, parent, false)");
        }
        ImageView imageView = (ImageView) CommonUtils.findViewWithCache(view ,R.id.title_iv);
        // The icon is set from the item's resource id, and the text views are set from its title
        // and subtitle.
        imageView.setImageResource(data.get(position).getImageResourceId());
        ((TextView) CommonUtils.findViewWithCache(view, R.id.title_tv)).setText(data.get(position).getTitle());
        ((TextView) CommonUtils.findViewWithCache(view, R.id.subtitle_tv)).setText(data.get(position).getSubtitle());
        return view;
    }
}
