/*
 * Shows a title beside an editable text field, with an optional indicator image and a separator
 * line, all configured from XML attributes at construction. The view registers itself as the
 * field's TextWatcher, so each text change, typed or set through setEditText, reaches the optional
 * listener with this view as argument. getEditText and setEditText read and replace the field's
 * contents by looking it up by id. When the input attribute at index 2 is false, the field is
 * disabled and the row itself takes every touch.
 */
package com.dorronex.widget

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

class ItemWithoutImageView : LinearLayout, TextWatcher {

    /**
     * Assigned after construction; while it is null, text changes are dropped without notice.
     */
    var listener: OnEditChangeListener? = null
    private val inputEnabled: Boolean

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_item_without_image, this)

        val styleAttr = context?.obtainStyledAttributes(attributeSet, R.styleable.ItemWithoutImageView) as TypedArray

        val titleText = styleAttr.getString(4)
        val hint = styleAttr.getString(1)
        // Index 0 controls the indicator image; when absent it defaults to false, giving GONE,
        // which also removes the image's space from the layout.
        val isAccessible = styleAttr.getBoolean(0, false)
        val linebackground = styleAttr.getColor(3,
                ContextCompat.getColor(context, R.color.color_f8f8f8))

        // Defaults to true when the attribute is absent and stays fixed for the view's lifetime;
        // onInterceptTouchEvent reads it.
        inputEnabled = styleAttr.getBoolean(2, true)
        styleAttr.recycle()

        (findViewById<EditText>(R.id.item_without_image_input_edittext)).addTextChangedListener(this)

        var itemTitleTextView: TextView = findViewById(R.id.item_without_image_title_textview)
        itemTitleTextView.text = titleText

        var itemInputEditText: EditText = findViewById(R.id.item_without_image_input_edittext)
        itemInputEditText.hint = hint

        var itemAccessibleImageView: ImageView = findViewById(R.id.item_without_image_accessible_imageview)
        itemAccessibleImageView.visibility = if (isAccessible) View.VISIBLE else View.GONE

        var itemSeperatorView = findViewById<View>(R.id.item_without_image_seperator_view)
        itemSeperatorView.setBackgroundColor(linebackground)

        var itemInputEditText2: EditText = findViewById(R.id.item_without_image_input_edittext)
        itemInputEditText2.isEnabled = inputEnabled
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Runs after the Editable has been updated, so a listener calling getEditText already sees the
     * new text.
     */
    override fun afterTextChanged(p0: Editable?) {
        listener?.onEditChanged(this)
    }

    fun getEditText(): String {
        val itemInputEditText: EditText = findViewById(R.id.item_without_image_input_edittext)
        return itemInputEditText.text.toString()
    }

    fun setEditText(content: String) {
        val itemInputEditText: EditText = findViewById(R.id.item_without_image_input_edittext)
        // Replacing the text goes through the TextWatcher, so the listener also fires for these
        // programmatic updates.
        itemInputEditText.text = SpannableStringBuilder(content)
    }

    // When input is disabled, this view takes the touch events from its children
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !inputEnabled
    }

    interface OnEditChangeListener {
        fun onEditChanged(view: ItemWithoutImageView)
    }

}
