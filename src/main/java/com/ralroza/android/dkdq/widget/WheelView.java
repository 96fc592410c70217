package com.ralroza.android.dkdq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain vertical picker: the adapter's rows scroll as a list, and a tap makes a row the current
 * item. The first row is current after setViewAdapter.
 */
public class WheelView extends ListView implements AdapterView.OnItemClickListener {
    private int currentItem;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void setViewAdapter(ListAdapter adapter) {
        setAdapter(adapter);
        currentItem = 0;
        setItemChecked(0, true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int oldValue = currentItem;
        currentItem = position;
        if (oldValue != position) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldValue, position);
            }
        }
    }
}
