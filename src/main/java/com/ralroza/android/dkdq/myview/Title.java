/*
 * Title bar that inflates view_title into itself and binds its back icon, title, right icon and
 * text, message text and colour views. The back icon finishes the hosting activity. The public
 * methods set texts, visibility, colours, the bar's background and its click handler. In the
 * layout editor the views are not bound.
 */
package com.ralroza.android.dkdq.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;

/**
 * 标题栏控件
 */
public class Title extends RelativeLayout {
	//根布局
	View rootView;
	//主背景
	RelativeLayout titleBar;
	//右边图片
	ImageView rightIcon;
	ImageView backIcon;
	ImageView leftIcon;
	//标题
	TextView titleView;
	//右边文字
	TextView rightText;
	TextView messageText;

	//颜色区
	private View backView;
	private View lineView;
	Context context;

	public Title(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	 public Title(Context context, AttributeSet attrs, int defStyle) {
	       super(context, attrs,defStyle);
	       this.context=context;
			init();
	    }
	
	void init(){
		// Passing this as root attaches the inflated layout, so rootView is this layout itself.
		rootView = View.inflate(context,  R.layout.view_title, this);
		if(isInEditMode()){
			return;
		}
		bindViews();
	}
	
	private void bindViews() {
		titleBar =(RelativeLayout)rootView.findViewById(R.id.RlayTitle);
		backIcon = (ImageView) rootView.findViewById(R.id.ivTitleback);
		titleView =  (TextView) rootView.findViewById(R.id.tvtitletitle);
		rightIcon =  (ImageView) rootView.findViewById(R.id.ivTitleRight);
		backView = rootView.findViewById(R.id.VBack);
		rightText = (TextView) rootView.findViewById(R.id.tvTitleRight);
		leftIcon = (ImageView) rootView.findViewById(R.id.ivtitleleft);
		lineView = rootView.findViewById(R.id.VLine);
		messageText = (TextView)rootView.findViewById(R.id.TvMessage);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires the view to be created with an Activity context, since any other
				// context fails the cast.
				Activity activity = (Activity)context;
				activity.finish();
			}
		});
			
	}

	/**
	 * 隐藏返回按钮
	 */
	public void hideBack() {
		backIcon.setVisibility(View.GONE);
	}

	/**
	 * 设置左边文字
	 */
	public void setLeftText(String text) {
		// Writes to the message text view.
		messageText.setText(text);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(int title) {
		titleView.setText(title);
	}


	/**
	 * Applies colorblue to the back view, colorwhite to the title and the right text, and the
	 * white back icon.
	 */
	public void applyDefaultStyle() {
		backView.setBackgroundColor(getResources().getColor(R.color.colorblue));
		titleView.setTextColor(getResources().getColor(R.color.colorwhite));
		backIcon.setImageResource(R.mipmap.btn_back_white);
		rightText.setTextColor(getResources().getColor(R.color.colorwhite));
	}

	/**
	 * 设置右边文字
	 */
	public void setRightText(String text, OnClickListener listener) {
		// Makes the right text visible whatever its visibility in the layout.
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(text);
		rightText.setOnClickListener(listener);
	}

	/**
	 * 设置背景
	 * @param resid
	 */
	public void setBackground(int resid){
		// Takes a resource id and sets it on the inner bar, not on this layout.
		titleBar.setBackgroundResource(resid);
	}

	/**
	 * 设置title点击事件
	 * @param l
	 */
	public void setTitleClick(OnClickListener l){
		titleBar.setOnClickListener(l);
	}
}
