/*
 * Builds a list row from XML attributes. It inflates a layout with an icon, a title, a subtitle
 * and a separator into itself, reads each styled attribute once, and copies the values into those
 * child views. All child access goes through findView, whose map is created on first use and is
 * shared by the constructor and the subtitle setter.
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

class ItemView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var viewCache: HashMap<Int, View>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item, this)
        // If context is null, the safe call gives null and the cast to TypedArray then throws, so
        // construction needs a non-null context.
        val typedArray = context?.obtainStyledAttributes(attrs, Styleables.ItemView) as TypedArray
        // Without an icon attribute, the address mipmap is used.
        val drawableId = typedArray.getResourceId(Styleables.ItemView_itemDrawable,
                R.mipmap.user_center_item_address)
        val titleText = typedArray.getString(Styleables.ItemView_itemTitle)
        val subTitleText = typedArray.getString(Styleables.ItemView_itemSubtitle)
        val seperatorColor = typedArray.getColor(Styleables.ItemView_itemSeperatorColor,
                ContextCompat.getColor(context, R.color.color_f8f8f8))
        // Every value is read into a local before recycle, so the array is not touched after it is
        // released.
        typedArray.recycle()

        (findView(ViewIds.item_imageview) as ImageView).setImageResource(drawableId)
        (findView(ViewIds.item_title_textview) as TextView).text = titleText
        (findView(ViewIds.item_subtitle_textview) as TextView).text = subTitleText
        findView(ViewIds.item_seperator_view)!!.setBackgroundColor(seperatorColor)
    }

    // Looks up a child view by id, caching the result
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // When findViewById returns null, null is stored under the id, and the next get again
        // yields null. The lookup is therefore repeated on every call for a missing id.
        return viewCache!!.get(id) ?: run {
            val view = findViewById<View>(id)
            viewCache!!.put(id, view)
            view
        }
    }

    /**
     * The initializer sets the backing field without running the setter. Until subtitle is
     * assigned, it reads as empty while the text view still shows the XML subtitle.
     */
    var subtitle: String = ""
        set(value) {
            field = value
            (findView(ViewIds.item_subtitle_textview) as TextView).text = field
        }
}
