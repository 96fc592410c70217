/*
 * Binds HomeDataBean platforms to item_home_data rows with a logo, name, amount range, daily rate
 * and description. setData replaces the held list, while addData appends to it in place, so later
 * pages join whatever list was last set. Both calls redraw the list.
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
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.util.ImageLoader;

import java.util.List;

/**
 * 贷款平台列表（首页、资金页）
 */
public class HomeDataAdapter extends BaseAdapter {
    private Context context;
    /**
     * This must not be null, and it must be mutable for addData to work.
     */
    private List<HomeDataBean> data;

    public HomeDataAdapter(Context context, List<HomeDataBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<HomeDataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends into the held list itself, so a caller who passed that list in sees the new items
     * too.
     */
    public void addData(List<HomeDataBean> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public List<HomeDataBean> getData() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag and skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_data, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.IvLogo);
            holder.name = (TextView) convertView.findViewById(R.id.TvName);
            holder.amount = (TextView) convertView.findViewById(R.id.TvAmount);
            holder.rate = (TextView) convertView.findViewById(R.id.TvRate);
            holder.desc = (TextView) convertView.findViewById(R.id.TvDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeDataBean bean = data.get(position);
        // Every view is rebound on each call, because a recycled row still holds the previous
        // platform's content.
        ImageLoader.load(context, holder.logo, bean.getIcon_url());
        holder.name.setText(bean.getPlatform_name());
        // Built from money_down and money_up, so 500 and 5000 show as 额度：500-5000元.
        holder.amount.setText("额度：" + bean.getMoney_down() + "-" + bean.getMoney_up() + "元");
        // The rate is shown exactly as getDay_interest returns it, with no unit or percent sign
        // added.
        holder.rate.setText("日利率：" + bean.getDay_interest());
        holder.desc.setText(bean.getDesc());
        return convertView;
    }

    static class ViewHolder {
        ImageView logo;
        TextView name;
        TextView amount;
        TextView rate;
        TextView desc;
    }
}
