/*
 * Hosts a MyViewPager that fills the frame and shows one CENTER_CROP ImageView per URL.
 * setImagesUrl builds every page up front, loads each image through ImageLoader, and installs a
 * fresh PagerAdapter over that fixed list. Calling it again therefore replaces all pages. A page
 * tap goes to whichever listener is set at the moment of the tap.
 */
package com.ralroza.android.dkdq.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralroza.android.dkdq.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：一页一张网络图片，点击某页回调 onBannerClick(该页位置)。
 */
public class FlyBanner extends FrameLayout {
    private MyViewPager viewPager;
    private OnBannerClickListener bannerClickListener;

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new MyViewPager(context);
        // 轮播图在列表头部，滑动时不让列表拦截
        viewPager.setNestedParent(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImagesUrl(List<String> urls) {
        // The pages are built once here and captured by the adapter, so all images start loading
        // together and none is created lazily.
        final List<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // Copied into a final local so each click listener keeps its own index, so the third
            // page reports 2.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(getContext(), imageView, urls.get(i));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when a page is tapped, not when it is built, so it may
                    // be set before or after the images.
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(position);
                    }
                }
            });
            pages.add(imageView);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the view itself as the key object, which isViewFromObject then matches
                // by identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view. It stays in pages and is added back if the pager needs
                // this position again.
                container.removeView((View) object);
            }
        });
    }

    /**
     * Replaces any earlier listener, and passing null silences taps.
     */
    public void setOnItemClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }
}
