/*
 * Builds the same icon, title, subtitle and separator row as ItemView, but from the
 * view_item_without_accessibility layout, its own view ids and the ItemWithoutAccesibilityView
 * styleable, all read once at construction. The subtitle property is the only way to update the
 * row later; it writes through to the subtitle text view.
 */
package com.dorronex.widget

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorronex.R

class ItemWithoutAccessibityView : LinearLayout {

    private var itemImageView: ImageView
    private var itemTitleTextView: TextView
    private var itemSubtitleTextView: TextView
    private var itemSeperatorView: View

    /**
     * Holds "" until assigned; the subtitle read from XML in the constructor goes only to the text
     * view, not to this field.
     */
    var subtitle = ""
        set(value) {
            field = value
            itemSubtitleTextView.text = value
        }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet){
        LayoutInflater.from(context).inflate(R.layout.view_item_without_accessibility, this )

        // The cast fails on a null context, so construction requires one.
        val styleAttr = context?.obtainStyledAttributes(attributeSet, R.styleable.ItemWithoutAccesibilityView) as TypedArray

        val imageResourceId = styleAttr.getResourceId(0, R.mipmap.user_center_item_address)
        val title = styleAttr.getString(3)
        val subtitle = styleAttr.getString(2)
        // Falls back to color_f8f8f8 when no line colour is given; indexes 2 and 3 may yield null
        // strings when unset.
        val linebackground = styleAttr.getColor(1,
                ContextCompat.getColor(context, R.color.color_f8f8f8))
        styleAttr.recycle()

        itemImageView = findViewById(R.id.item_without_accessibility_imageview)
        itemImageView.setImageResource(imageResourceId)

        itemTitleTextView = findViewById(R.id.item_without_accessibility_title_textview)
        itemTitleTextView.text = title

        itemSubtitleTextView = findViewById(R.id.item_without_accessibility_subtitle_textview)
        itemSubtitleTextView.text = subtitle

        itemSeperatorView = findViewById(R.id.item_without_accessibility_seperator_view)
        itemSeperatorView.setBackgroundColor(linebackground)
    }
}
