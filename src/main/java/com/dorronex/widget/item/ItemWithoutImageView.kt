/*
 * Builds a titled input row: an inflated layout with a title, an EditText, an optional image and a
 * separator. The view registers itself as the EditText's TextWatcher, so every edit flows through
 * afterTextChanged to an optional ChangeListener. An itemInputEnabled attribute, read once in the
 * constructor, both disables the EditText and makes this layout swallow all touches. Child views
 * come from findView, which caches lookups in a map created on first use.
 */
package com.dorronex.widget.item

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronex.R
import com.dorronex.R.styleable as Styleables
import com.dorronex.R.id as ViewIds
import java.util.HashMap

class ItemWithoutImageView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TextWatcher {
    private var viewCache: HashMap<Int, View>? = null
    var listener: ChangeListener? = null
    private val enabled: Boolean
    /**
     * With enabled false, returning true intercepts every touch, so no child view receives any.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !enabled
    }

    /**
     * Reading returns a String copy of the current content. Writing replaces the content, and
     * because this view is the registered watcher, a write also triggers afterTextChanged and so
     * the listener.
     */
    var editText: String
        get() = (findView(ViewIds.item_without_image_input_edittext) as EditText).text.toString()
        set(content) {
            (findView(ViewIds.item_without_image_input_edittext) as EditText).setText(
                    SpannableStringBuilder(content))
        }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Runs after every change, whether typed or set through editText. The view itself is
        // passed, so one listener can serve several rows and read each row's editText.
        listener?.onInputChanged(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Implement this and assign it to listener to be told when the input text changes; it is never
     * called while listener is null.
     */
    open interface ChangeListener {
        fun onInputChanged(view: ItemWithoutImageView)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_without_image, this)
        val typedArray = context?.obtainStyledAttributes(attrs, Styleables.ItemWithoutImageView) as TypedArray
        val titleText = typedArray.getString(Styleables.ItemWithoutImageView_itemTitle)
        val hintText = typedArray.getString(Styleables.ItemWithoutImageView_itemHint)
        val accessible = typedArray.getBoolean(Styleables.ItemWithoutImageView_itemAccessible, false)
        val seperatorColor = typedArray.getColor(Styleables.ItemWithoutImageView_itemSeperatorColor,
                ContextCompat.getColor(context, R.color.color_f8f8f8))
        // The attribute defaults to true, so input stays editable unless it is set to false.
        enabled = typedArray.getBoolean(Styleables.ItemWithoutImageView_itemInputEnabled, true)

        (findView(ViewIds.item_without_image_input_edittext) as EditText).addTextChangedListener(this)
        (findView(ViewIds.item_without_image_title_textview) as TextView).text = titleText
        (findView(ViewIds.item_without_image_input_edittext) as EditText).hint = hintText
        (findView(ViewIds.item_without_image_accessible_imageview) as ImageView).visibility =
                if (accessible) View.VISIBLE else View.GONE
        findView(ViewIds.item_without_image_seperator_view)!!.setBackgroundColor(seperatorColor)
        (findView(ViewIds.item_without_image_input_edittext) as EditText).isEnabled = enabled
    }

    // Looks up a child view by id, caching the result
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.get(id) ?: run {
            val view = findViewById<View>(id)
            viewCache!!.put(id, view)
            view
        }
    }
}
