/*
 * List view that measures its height with an AT_MOST limit of Integer.MAX_VALUE>>2, the largest
 * size a MeasureSpec can carry, so it reports the combined height of all its items.
 */
package com.ralroza.android.dkdq.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AKListView extends ListView{

	public AKListView(Context context) {
		super(context);
	}
	
	public AKListView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public AKListView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
