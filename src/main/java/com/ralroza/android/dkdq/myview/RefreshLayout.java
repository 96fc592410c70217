/*
 * Swipe-to-refresh layout that also loads more rows at the end of its ListView child. After layout
 * it finds the first ListView among its children and becomes that list's scroll listener,
 * forwarding the callbacks to an optional listener. Touch dispatch records the raw Y of each
 * gesture's down and up. When the list shows its last row, no load is running and the finger moved
 * up by at least the touch slop, the load listener is called. A footer then stays shown until
 * setLoading(false).
 */
package com.ralroza.android.dkdq.myview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralroza.android.dkdq.R;

/**
 * 自定义SwipeRefreshLayout,实现上拉加载更多和下拉刷新部分监听功能
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener{

	private ListView listView;
	private OnScrollListener scrollListener;//支持scroll监听，若不需要可去掉
	private LoadListener loadListener;
	private int touchSlop;
	private View footerView;
	private float downX,downY;
	private int downRawY,upRawY;//判断是上拉还是下拉
	private boolean loading = false;//是否正在加载
	private boolean sliding;//是否正在横向滑动

	public RefreshLayout(Context context) {
		this(context,null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer,null,false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The child exists only after inflation and layout, so the list is looked up lazily and
		// kept once found.
		if(listView==null){
			getListView();
		}
	}

	/**
	 * 获取ListView对象
	 */
	private void getListView(){
		int childs = getChildCount();
		for(int i=0;i<childs;i++){
			View childView = getChildAt(i);
			if(childView instanceof ListView){
				listView = (ListView)childView;
				//设置滚动监听器
				listView.setOnScrollListener(this);
				break;
			}
		}
	}

	/**
	 * 解决手势冲突
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				downX = ev.getX();
				sliding = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!sliding) {
					float dx = Math.abs(ev.getX() - downX);
					float dy = Math.abs(ev.getY() - downY);
					// Once a move passes the touch slop with more horizontal than vertical travel,
					// the rest of the gesture returns false without asking the superclass, so a
					// horizontally scrolling child keeps it.
					if (dx > touchSlop && dx > dy) {//横向滑动
						sliding = true;
						return result;
					}
					break;
				}
				return result;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				sliding = false;
				break;
			default:
				break;
		}
		result = super.onInterceptTouchEvent(ev);
		return result;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				downRawY = (int)ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				upRawY = (int)ev.getRawY();
				if(shouldLoadMore()){
					triggerLoad();
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据条件判断是否需要加载更多
	 * @return 或否触发加载更多
	 */
	private boolean shouldLoadMore(){
		return isListAtBottom() && !loading && isPullingUp();
	}

	/**
	 * 判断ListView是否滑动到底部
	 * @return 是或否滑动到底部
	 */
	private boolean isListAtBottom(){
		return listView!=null && listView.getAdapter()!=null && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
	}

	/**
	 * 判断是否为上拉还是下拉
	 */
	private boolean isPullingUp(){
		// Uses raw screen coordinates: a down at 800 and an up at 700 with a slop of 16 gives 100,
		// which counts as a pull-up.
		return (downRawY - upRawY)>=touchSlop;
	}

	/**
	 * 触发加载更多
	 */
	private void triggerLoad(){
		if(loadListener!=null){
			// Loading is set before the callback so that scroll events during the load cannot
			// trigger it again.
			setLoading(true);
			loadListener.onLoad();
		}
	}

	/**
	 * 设置是否正在加载
	 * @param loading 是或否正在加载
	 */
	public void setLoading(boolean loading){
		this.loading = loading;
		if(this.loading){
			listView.addFooterView(footerView);
		}else{
			try{
				listView.removeFooterView(footerView);
				// Clearing the recorded gesture makes isPullingUp false until the next swipe, so
				// onScroll cannot fire again from the old gesture.
				downRawY = 0;
				upRawY = 0;
			}catch (Exception e){
			}
		}
	}

	/**
	 * 设置滚动监听器
	 * @param listener 监听者
	 */
	public void setOnScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}

	/**
	 * 设置加载监听器
	 * @param listener 监听者
	 */
	public void setOnLoadListener(LoadListener listener){
		this.loadListener = listener;
	}

	/**
	 * 自定义滚动接口
	 */
	public interface OnScrollListener{
		void onCustomScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * 加载接口
	 */
	public interface LoadListener{
		void onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(scrollListener!=null){
			scrollListener.onCustomScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		//触发滚动加载监听
		if(shouldLoadMore()){
			triggerLoad();
		}
	}
}
