package com.ralroza.android.dkdq.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {

    /** Loads the url into the view; an empty url leaves the view as it is. */
    public static void load(Context context, ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(view);
        }
    }
}
