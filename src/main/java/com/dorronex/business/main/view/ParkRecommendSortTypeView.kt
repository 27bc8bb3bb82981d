/*
 * Shows three sort options as text views with a small indicator bar, and reports the chosen
 * SortType to an optional listener. Each constructor inflates the same layout, marks the
 * synthesize text view as selected, makes this view the click handler for all three options and
 * places the indicator. A click recolors the old and new selection, moves the indicator to the
 * clicked view's left edge plus 6 dp, and notifies the listener only when the selection changes.
 * selectedTextView is the only selection state, and it is replaced at the end of each non-repeat
 * click.
 */
package com.dorronex.business.main.view

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.Scroller
import android.widget.TextView
import com.dorronex.R
import com.dorronex.util.DisplayHelper

class ParkRecommendSortTypeView : RelativeLayout, View.OnClickListener {

    enum class SortType {
        SYNTHESIZE , PRICE , DISTANCE
    }

    interface SortTypeListener {
        fun onSortTypeChanged(sortType: SortType)
    }

    /**
     * Optional: when it is null, clicks still recolor the options and move the indicator but
     * report nothing.
     */
    var listener: SortTypeListener? = null

    /**
     * Every constructor sets this to the synthesize view, and onClick dereferences it with !!, so
     * it must be set before any click.
     */
    private var selectedTextView: TextView? = null

    private val screenUtil = DisplayHelper.getInstance(context)

    /**
     * Per-item width is the screen width minus 164 dp, split in four. If dpToPx scales by a
     * density of 3, a 1080 px screen gives (1080 - 492) / 4 = 147 px.
     */
    private val itemWidth = (screenUtil.getScreenWidth() - screenUtil.dpToPx(164)) / 4

    /**
     * The same vertical offset is used for the indicator in every placement, both initial and
     * after clicks.
     */
    private val indicatorMarginTop = screenUtil.dpToPx(36)

    private val scroller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        Scroller(context, null, true)
    } else {
        Scroller(context)
    }


    /**
     * The layout must be inflated first so that findViewById can find its children; all three
     * constructors repeat this setup.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_park_recommend_sort_type, this)
        selectedTextView = findViewById(R.id.park_recommend_sort_type_synthesize_textview) as TextView
        findViewById<View>(R.id.park_recommend_sort_type_synthesize_textview).setOnClickListener(this)
        findViewById<View>(R.id.park_recommend_sort_type_price_textview).setOnClickListener(this)
        findViewById<View>(R.id.park_recommend_sort_type_distance_textview).setOnClickListener(this)

        // The indicator is 16 dp by 2 dp. Its initial left margin is itemWidth plus the same 6 dp
        // offset that clicks add.
        val rlps = RelativeLayout.LayoutParams(screenUtil.dpToPx(16),screenUtil.dpToPx(2))
        rlps.topMargin=indicatorMarginTop
        rlps.leftMargin=itemWidth+screenUtil.dpToPx(6)
        findViewById<View>(R.id.park_recommend_sort_type_indicator_view).layoutParams = rlps
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_park_recommend_sort_type, this)
        selectedTextView = findViewById(R.id.park_recommend_sort_type_synthesize_textview) as TextView
        findViewById<View>(R.id.park_recommend_sort_type_synthesize_textview).setOnClickListener(this)
        findViewById<View>(R.id.park_recommend_sort_type_price_textview).setOnClickListener(this)
        findViewById<View>(R.id.park_recommend_sort_type_distance_textview).setOnClickListener(this)

        val rlps = RelativeLayout.LayoutParams(screenUtil.dpToPx(16),screenUtil.dpToPx(2))
        rlps.topMargin=indicatorMarginTop
        rlps.leftMargin=itemWidth+screenUtil.dpToPx(6)
        findViewById<View>(R.id.park_recommend_sort_type_indicator_view).layoutParams = rlps
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_park_recommend_sort_type, this)
        selectedTextView = findViewById(R.id.park_recommend_sort_type_synthesize_textview) as TextView
        findViewById<View>(R.id.park_recommend_sort_type_synthesize_textview).setOnClickListener(this)
        findViewById<View>(R.id.park_recommend_sort_type_price_textview).setOnClickListener(this)
        findViewById<View>(R.id.park_recommend_sort_type_distance_textview).setOnClickListener(this)

        val rlps = RelativeLayout.LayoutParams(screenUtil.dpToPx(16),screenUtil.dpToPx(2))
        rlps.topMargin=indicatorMarginTop
        rlps.leftMargin=itemWidth+screenUtil.dpToPx(6)
        findViewById<View>(R.id.park_recommend_sort_type_indicator_view).layoutParams = rlps
    }

    /**
     * The cast assumes that only the three TextViews registered in the constructors call this
     * handler.
     */
    override fun onClick(v: View?) {
        val view: TextView = v as TextView
        // The previous selection is reset before the clicked view is painted, so on a repeat click
        // the same view still ends up with the selected color.
        selectedTextView!!.setTextColor(ContextCompat.getColor(context, R.color.color_79808a))
        view.setTextColor(ContextCompat.getColor(context, R.color.color_1a1a1a))
        if (selectedTextView == view) {
            //重复点击， 不执行后操作
            return
        } else {
            // Each branch matches the clicked view against one of the three ids. It builds fresh
            // 16 by 2 dp layout params rather than editing the existing ones.
            if (v==findViewById(R.id.park_recommend_sort_type_synthesize_textview)){
                // The indicator goes to the clicked item's current left position in the parent
                // plus 6 dp.
                val left : Int = findViewById<View>(R.id.park_recommend_sort_type_synthesize_textview).left+screenUtil.dpToPx(6)
                val rlps = RelativeLayout.LayoutParams(screenUtil.dpToPx(16),screenUtil.dpToPx(2))
                rlps.topMargin = indicatorMarginTop
                rlps.leftMargin = left
                findViewById<View>(R.id.park_recommend_sort_type_indicator_view).layoutParams = rlps
                if (null != listener) {
                    // SYNTHESIZE is reported only when the user switches back from another option,
                    // because it is already the initial selection.
                    listener!!.onSortTypeChanged(SortType.SYNTHESIZE)
                }
            }
            else if (v==findViewById(R.id.park_recommend_sort_type_price_textview)){
                val left : Int = findViewById<View>(R.id.park_recommend_sort_type_price_textview).left+screenUtil.dpToPx(6)
                val rlps = RelativeLayout.LayoutParams(screenUtil.dpToPx(16),screenUtil.dpToPx(2))
                rlps.topMargin = indicatorMarginTop
                rlps.leftMargin = left
                findViewById<View>(R.id.park_recommend_sort_type_indicator_view).layoutParams = rlps
                if (null != listener) {
                    listener!!.onSortTypeChanged(SortType.PRICE)
                }
            }
            else if (v==findViewById(R.id.park_recommend_sort_type_distance_textview)){
                val left : Int = findViewById<View>(R.id.park_recommend_sort_type_distance_textview).left+screenUtil.dpToPx(6)
                val rlps = RelativeLayout.LayoutParams(screenUtil.dpToPx(16),screenUtil.dpToPx(2))
                rlps.topMargin = indicatorMarginTop
                rlps.leftMargin = left
                findViewById<View>(R.id.park_recommend_sort_type_indicator_view).layoutParams = rlps
                if (null != listener) {
                    listener!!.onSortTypeChanged(SortType.DISTANCE)
                }
            }
        }

        // This is reached only after a real change, because a repeat click returned earlier
        // without notifying the listener.
        selectedTextView=view

    }

}
