/*
 * A caller-supplied map records each URI already shown. A URI seen for the first time fades in; a
 * later load of the same URI appears without animation.
 */
package com.braneza.ecmobile.component;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Map;

// Fades an image in the first time it is shown and keeps it in the given map
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    private final Map<String, Bitmap> displayedImages;

    public AnimateFirstDisplayListener(Map<String, Bitmap> displayedImages) {
        this.displayedImages = displayedImages;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap leaves the map unchanged, so a later successful load can still fade in.
        if (loadedImage != null && !displayedImages.containsKey(imageUri)) {
            // The view must be an ImageView; it fades in over 500 ms.
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
            displayedImages.put(imageUri, loadedImage);
        }
    }
}
