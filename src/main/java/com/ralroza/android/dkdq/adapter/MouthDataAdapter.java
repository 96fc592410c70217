/*
 * Binds MouthBean guide entries to item_mouth_data rows that show an icon, title, platform name
 * and read count. The held list is replaced through setData, which redraws, and getData returns
 * that same list.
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
import com.ralroza.android.dkdq.bean.MouthBean;
import com.ralroza.android.dkdq.util.ImageLoader;

import java.util.List;

/**
 * 发现页攻略列表
 */
public class MouthDataAdapter extends BaseAdapter {
    private Context context;
    /**
     * This must not be null, because getCount and getView dereference it directly.
     */
    private List<MouthBean> data;

    public MouthDataAdapter(Context context, List<MouthBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<MouthBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<MouthBean> getData() {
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
        // The id is the position, so it is not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when none is recycled, and a reused row supplies its ViewHolder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mouth_data, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.IvIcon);
            holder.title = (TextView) convertView.findViewById(R.id.TvTitle);
            holder.name = (TextView) convertView.findViewById(R.id.TvName);
            holder.read = (TextView) convertView.findViewById(R.id.TvRead);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MouthBean bean = data.get(position);
        // The icon, title, name and read count are all set on every call, so a recycled row shows
        // nothing left over from its earlier entry.
        ImageLoader.load(context, holder.icon, bean.getIcon_url());
        holder.title.setText(bean.getTitle());
        holder.name.setText(bean.getPlatform_name());
        // The read count gets the 人阅读 suffix, so 120 shows as 120人阅读.
        holder.read.setText(bean.getRead_number() + "人阅读");
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView name;
        TextView read;
    }
}
