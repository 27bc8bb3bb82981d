/*
 * Builds an icon, title and separator row from the view_item_without_subtitle layout, reading the
 * image, title and line colour from XML once at construction. It keeps no fields and has no
 * setters, so the row cannot be changed after inflation.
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

class ItemWithoutSubtitleView : LinearLayout {

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet){
        LayoutInflater.from(context).inflate(R.layout.view_item_without_subtitle, this)

        // A null context makes this cast throw, so the view must be created with a real context.
        val styleAttr = context?.obtainStyledAttributes(attributeSet, R.styleable.ItemWithoutSubtitleView) as TypedArray

        // Index 0 falls back to the address icon; the title at index 2 is null when unset, leaving
        // the title empty.
        val imageResourceId = styleAttr.getResourceId(0, R.mipmap.user_center_item_address)
        val titleTextId = styleAttr.getString(2)
        // Uses color_f8f8f8 for the separator when no colour attribute is given.
        val linebackground = styleAttr.getColor(1,
                ContextCompat.getColor(context, R.color.color_f8f8f8))

        var itemImageView: ImageView = findViewById(R.id.item_without_subtitle_imageview)
        itemImageView.setImageResource(imageResourceId)

        var itemTitleTextView: TextView = findViewById(R.id.item_without_subtitle_title_textview)
        itemTitleTextView.text = titleTextId

        val itemSeperatorView = findViewById<View>(R.id.item_without_subtitle_seperator_view)
        itemSeperatorView.setBackgroundColor(linebackground)
    }
}
