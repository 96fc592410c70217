/*
 * Lists the elements of a JSONArray as one-line rows, each showing that object's loan_type_name
 * string. The array is held by reference, and setData replaces it and redraws.
 */
package com.ralroza.android.dkdq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;

import org.json.JSONArray;

/**
 * 资金页类型、额度弹窗列表，每行显示 loan_type_name
 */
public class LimitOptionAdapter extends BaseAdapter {
    private Context context;
    /**
     * This must not be null, because getCount calls length() on it.
     */
    private JSONArray data;

    public LimitOptionAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null when the element at this index is not a JSON object, so
        // callers of getItem must allow for null.
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_limit_option, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.TvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // optString gives an empty string when loan_type_name is missing, so such a row shows
        // blank.
        holder.name.setText(data.optJSONObject(position).optString("loan_type_name"));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
