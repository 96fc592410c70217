/*
 * Binds a list of GridBean entries to item_grid cells, each showing an image loaded from
 * background_url, a type name and a description. The list is held by reference: setData swaps it
 * and redraws, and getData hands back that same list.
 */
package com.ralroza.android.dkdq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.util.ImageLoader;

import java.util.List;

/**
 * 首页热门类型
 */
public class GridAdapter extends BaseAdapter {
    private Context context;
    /**
     * This must not be null, because getCount and getView dereference it directly.
     */
    private List<GridBean> data;

    public GridAdapter(Context context, List<GridBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<GridBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<GridBean> getData() {
        return data;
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
        // The id is just the position, so ids do not follow an entry across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.IvIcon);
            holder.name = (TextView) convertView.findViewById(R.id.TvName);
            holder.desc = (TextView) convertView.findViewById(R.id.TvDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GridBean bean = data.get(position);
        // Every field is rebound on each call, because a recycled row still shows the previous
        // entry's image and text.
        ImageLoader.load(context, holder.icon, bean.getBackground_url());
        holder.name.setText(bean.getLoan_type_name());
        holder.desc.setText(bean.getDesc());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
    }
}
