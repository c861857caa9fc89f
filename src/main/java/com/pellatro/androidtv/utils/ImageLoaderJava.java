/*
 * imageLoadUrlWithVodHolder resets both views, then queues one request on a shared, lazily built
 * Volley queue. Its callbacks touch the views only if the image view's tag still names their URL.
 */
package com.pellatro.androidtv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Loads pictures with Volley. The logo view shows the holder picture while a picture loads and
 * when it can't be had; the picture replaces it once it arrives.
 */
public class ImageLoaderJava {
    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void imageLoadUrlWithVodHolder(Context context, ImageView imageView, String url, int holder, ImageView logoView) {
        // Recycled rows rebind the same views: the tag tells a late answer for an older URL apart.
        imageView.setTag(url);
        imageView.setImageDrawable(null);
        logoView.setImageResource(holder);
        // An empty or null URL ends here with the holder showing. The tag set above still makes
        // older requests for this view throw away their answers.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Width and height 0 decode the picture at full size. RGB_565 uses half the memory of
        // ARGB_8888 but keeps no transparency.
        ImageRequest request = new ImageRequest(url, (Bitmap bitmap) -> {
            if (url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
                logoView.setImageDrawable(null);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> {
            if (url.equals(imageView.getTag())) {
                logoView.setImageResource(holder);
            }
        });
        getRequestQueue(context).add(request);
    }
}
