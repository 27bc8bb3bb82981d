/*
 * Builds a row of icon, title, subtitle and separator line from the view_item layout, filling each
 * part from the ItemView XML attributes once, while the view is inflated. Only the subtitle can
 * change afterwards, through the subtitle property, which writes straight to its text view.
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

class ItemView : LinearLayout {

    private var itemImageView: ImageView
    private var itemTitleTextView: TextView
    private var itemSubtitleTextView: TextView
    private var itemSeperatorView: View

    /**
     * Starts as "" and is not filled from XML, so reading it returns "" until the setter runs,
     * even when an XML subtitle is on screen.
     */
    var subtitle = ""
        set(value) {
            field = value
            itemSubtitleTextView.text = value
        }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_item, this)

        // A null context makes this cast throw, so the view needs a real context.
        val styleAttr = context?.obtainStyledAttributes(attributeSet, R.styleable.ItemView) as TypedArray

        // Index 0 falls back to the address icon when unset; the strings at indexes 2 and 3 may be
        // null when their attributes are missing.
        val imageResourceId = styleAttr.getResourceId(0, R.mipmap.user_center_item_address)
        val title = styleAttr.getString(3)
        val subtitle = styleAttr.getString(2)
        val linebackground = styleAttr.getColor(1, ContextCompat.getColor(context, R.color.color_f8f8f8))
        styleAttr.recycle()

        itemImageView = findViewById(R.id.item_imageview)
        itemImageView.setImageResource(imageResourceId)

        itemTitleTextView = findViewById(R.id.item_title_textview)
        itemTitleTextView.text = title

        itemSubtitleTextView = findViewById(R.id.item_subtitle_textview)
        itemSubtitleTextView.text = subtitle

        itemSeperatorView = findViewById(R.id.item_seperator_view)
        itemSeperatorView.setBackgroundColor(linebackground)
    }
}
