/*
 * View pager that, once setNestedParent has been given a container, asks that container not to
 * intercept on every touch event it sees. As a result, the container cannot take over a gesture
 * that started on the pager.
 */
package com.ralroza.android.dkdq.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class MyViewPager extends ViewPager {

	private ViewGroup nestedParent;
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public MyViewPager(Context context) {
		super(context);
	}
	public void setNestedParent(ViewGroup v){
		nestedParent = v;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated in all three touch callbacks because a parent clears the disallow flag at the
		// down event of each new gesture.
		if(nestedParent!=null){
			nestedParent.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(nestedParent!=null){
			nestedParent.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(nestedParent!=null){
			nestedParent.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}
	

}
