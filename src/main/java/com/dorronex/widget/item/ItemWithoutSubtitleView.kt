/*
 * Builds a list row with an icon, a title and a separator but no subtitle. The constructor
 * inflates the layout into itself and reads the ItemWithoutSubtitleView attributes, falling back
 * to the address mipmap and the f8f8f8 color. Each value is then pushed into a child view fetched
 * through findView, which caches findViewById results in a map created on first use.
 */
package com.dorronex.widget.item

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
import com.dorronex.R.styleable as Styleables
import com.dorronex.R.id as ViewIds
import java.util.HashMap

class ItemWithoutSubtitleView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var viewCache: HashMap<Int, View>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_without_subtitle, this)
        // Without an icon attribute, the address mipmap is used.
        val typedArray = context?.obtainStyledAttributes(attrs, Styleables.ItemWithoutSubtitleView) as TypedArray
        val drawableId = typedArray.getResourceId(Styleables.ItemWithoutSubtitleView_itemDrawable,
                R.mipmap.user_center_item_address)
        // getString returns null when the title attribute is absent, and the title text view is
        // then set to null.
        val titleText = typedArray.getString(Styleables.ItemWithoutSubtitleView_itemTitle)
        val seperatorColor = typedArray.getColor(Styleables.ItemWithoutSubtitleView_itemSeperatorColor,
                ContextCompat.getColor(context, R.color.color_f8f8f8))
        (findView(ViewIds.item_without_subtitle_imageview) as ImageView).setImageResource(drawableId)
        (findView(ViewIds.item_without_subtitle_title_textview) as TextView).text = titleText
        // The !! throws if the layout holds no view with the separator id.
        findView(ViewIds.item_without_subtitle_seperator_view)!!.setBackgroundColor(seperatorColor)
    }

    // Looks up a child view by id, caching the result
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A found view is returned from the map on later calls. A null result is stored too, but
        // it reads back as a miss, so a missing id is looked up again each time.
        return viewCache!!.get(id) ?: run {
            val view = findViewById<View>(id)
            viewCache!!.put(id, view)
            view
        }
    }
}
