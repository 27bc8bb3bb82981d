/*
 * Builds a selected-marker view by inflating map_marker_selected into itself, setting the given
 * icon and showing at most one extra badge chosen from serviceType.
 */
package com.dorronex.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorronex.R;

import java.util.HashMap;

public final class MapMarkerView extends RelativeLayout {

    /**
     * Creates the cache on first use. On a hit it returns the stored view; on a miss it calls
     * findViewById and stores the result, including null, which is looked up again next time
     * because get returns null.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View v = findViewById(id);
            viewCache.put(id, v);
            return v;
        }
        return view;
    }

    private HashMap<Integer, View> viewCache;

    public MapMarkerView(Context context, int iconId, String serviceType) {
        super(context);
        View.inflate(context, R.layout.map_marker_selected, this);
        ImageView imageView = (ImageView) this.findCachedView(R.id.marker_selected_imageview);
        imageView.setImageResource(iconId);
        // Checked in order: "12" shows only the car-beauty view, "2" only the charge view, and
        // anything else neither.
        if (serviceType.contains("1")) {
            ImageView carBeautyImageView = (ImageView) this.findCachedView(R.id.marker_selected_car_beauty_imageview);
            carBeautyImageView.setVisibility(View.VISIBLE);
        } else if (serviceType.contains("2")) {
            ImageView chargeImageView = (ImageView) this.findCachedView(R.id.marker_selected_charge_imageview);
            chargeImageView.setVisibility(View.VISIBLE);
        }
    }

}
