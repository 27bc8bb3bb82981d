/*
 * Singleton entry point for Glide image loading, reached through the companion's getInstance. A
 * file is loaded as it is, while a string is treated as a path added to the configured base URL.
 * Each result goes to a target that sets the drawable on the given view.
 */
package com.dorronex.util.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorronex.config.AppConfig;

import java.io.File;

public final class ImageLoader {
    public static final ImageLoaderCompanion companion = new ImageLoaderCompanion();
    private static final ImageLoader instance = new ImageLoader();

    public static final class ImageLoaderCompanion {
        private ImageLoaderCompanion() {
        }

        public final ImageLoader getInstance() {
            return ImageLoader.getInstance();
        }
    }

    private ImageLoader() {
    }

    public final void loadImage(Context context, File file, ImageView view) {
        ImageFileTarget imageFileTarget = new ImageFileTarget(view);
        Glide.with(context).load(file).into(imageFileTarget);
    }

    public final void loadImage(Context context, String uri, ImageView view) {
        ImageUriTarget imageUriTarget = new ImageUriTarget(view);
        StringBuilder sb = new StringBuilder();
        // This is plain concatenation, so the base and the path together must supply exactly one
        // slash between them.
        sb.append(AppConfig.Companion.getBaseUrl());
        sb.append(uri);
        Glide.with(context).load(Uri.parse(sb.toString())).into(imageUriTarget);
    }

    public static final com.dorronex.util.image.ImageLoader getInstance() {
        return instance;
    }
}
