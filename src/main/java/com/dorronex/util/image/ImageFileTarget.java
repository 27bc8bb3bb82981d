/*
 * Glide target that puts a loaded drawable into the held ImageView. As a SimpleTarget built
 * without a size, it requests the image at its original dimensions.
 */
package com.dorronex.util.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ImageFileTarget extends SimpleTarget<Drawable> {
    final ImageView view;

    ImageFileTarget(ImageView imageView) {
        this.view = imageView;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        this.view.setImageDrawable(resource);
    }
}
