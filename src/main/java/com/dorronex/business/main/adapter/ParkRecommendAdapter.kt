/*
 * Feeds a list of recommended parking lots into an Android list view and switches between three
 * orderings of the same items. setData stores the incoming array as the default order and builds
 * price-first and distance-first sorted copies. It then selects the copy that matches the current
 * sortType; setSortType later swaps data to another prebuilt ordering. getView reuses row views
 * through a ViewHolder kept in the view tag and connects each row's navigation area to the
 * OnNavigateListener. setData must run before setSortType, because the sorted arrays are lateinit
 * and reading them earlier throws.
 */
package com.dorronex.business.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronex.R
import com.dorronex.business.main.model.ParkRecommendedModel
import com.dorronex.business.main.view.ParkRecommendSortTypeView

/**
 * The constructor array is shown as-is until setData replaces it with one of the three orderings.
 */
class ParkRecommendAdapter(private var data: Array<ParkRecommendedModel>, private val context: Context, private val listener: OnNavigateListener) : BaseAdapter() {

    /**
     * The array passed to setData, kept by reference in its given order; it is also the source for
     * the two sorted copies.
     */
    private lateinit var dataSortedBySynthesize: Array<ParkRecommendedModel>
    private lateinit var dataSortedByPrice: Array<ParkRecommendedModel>
    private lateinit var dataSortedByDistance: Array<ParkRecommendedModel>

    /**
     * Kept across setData calls, so freshly loaded data opens in the ordering that was last
     * chosen.
     */
    private var sortType = ParkRecommendSortTypeView.SortType.SYNTHESIZE

    interface OnNavigateListener {
        fun onNavigate(location: Pair<Double, Double>)
    }

    /**
     * Position indexes whichever ordering is currently active, not the original input order.
     */
    fun getModel(position: Int): ParkRecommendedModel {
        return data[position]
    }

    fun setSortType(sortType: ParkRecommendSortTypeView.SortType) {
        // For any other value, data keeps its current ordering, but sortType is still recorded
        // below.
        when (sortType) {
            ParkRecommendSortTypeView.SortType.SYNTHESIZE -> data = dataSortedBySynthesize
            ParkRecommendSortTypeView.SortType.PRICE -> {
                data = dataSortedByPrice
            }
            ParkRecommendSortTypeView.SortType.DISTANCE -> {
                data = dataSortedByDistance
            }
            else -> {
            }
        }

        notifyDataSetChanged()
        this.sortType = sortType
    }

    fun setData(data: Array<ParkRecommendedModel>) {
        dataSortedBySynthesize = data
        // Sorted by price ascending, with ties broken by distance; two lots at price 5, one at 800
        // m and one at 300 m, list the 300 m one first.
        dataSortedByPrice = dataSortedBySynthesize.sortedArrayWith(compareBy({
            it.price
        }, {
            it.distance
        })) as Array<ParkRecommendedModel>
        // Sorted by distance ascending, with ties broken by price, the reverse priority of the
        // price ordering.
        dataSortedByDistance = dataSortedBySynthesize.sortedArrayWith(compareBy({
            it.distance
        }, {
            it.price
        })) as Array<ParkRecommendedModel>

        // Reapplies the remembered ordering so the list does not fall back to input order after a
        // reload.
        when (sortType) {
            ParkRecommendSortTypeView.SortType.SYNTHESIZE -> this.data = dataSortedBySynthesize
            ParkRecommendSortTypeView.SortType.PRICE -> this.data = dataSortedByPrice
            ParkRecommendSortTypeView.SortType.DISTANCE -> this.data = dataSortedByDistance
            else -> {
            }
        }

        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any {
        return getModel(position)
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the model, so it follows the item when the ordering changes.
        return data[position].id
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_park_recommend, parent, false)
            holder = ViewHolder(view)
            // Stores the holder on the view so a recycled convertView can reuse its looked-up
            // children.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val model = data[position]
        holder.bind(model, position + 1)

        // Set again on every call so a recycled row reports the coordinates of the model it now
        // shows; longitude is passed first.
        view.findViewById<LinearLayout>(R.id.park_recommend_navigation_view).setOnClickListener {
            listener.onNavigate(Pair(model.longitude, model.latitude))
        }

        return view
    }

    private class ViewHolder internal constructor(view: View?) {

        /**
         * Each child view is looked up once per inflated row, and the cast throws if the layout
         * lacks that id.
         */
        private val indexTextView: TextView = view?.findViewById<TextView>(R.id.recommend_index_textview) as TextView
        private val nameTextView: TextView = view?.findViewById<TextView>(R.id.park_recommend_name_textview) as TextView
        private val addressTextView: TextView = view?.findViewById<TextView>(R.id.park_recommend_address_textview) as TextView
        private val priceTextView: TextView = view?.findViewById<TextView>(R.id.park_recommend_price_textview) as TextView
        private val commentTextView: TextView = view?.findViewById<TextView>(R.id.park_recommend_comment_count_and_distance_textview) as TextView
        private val epaymentImageView: ImageView = view?.findViewById<ImageView>(R.id.park_recommend_tag_epayment_imageview) as ImageView
        private val chargeImageView: ImageView = view?.findViewById<ImageView>(R.id.park_recommend_tag_charge_imageview) as ImageView
        private val overgroundImageView: ImageView = view?.findViewById<ImageView>(R.id.park_recommend_tag_overground_imageview) as ImageView
        private val undergroundImageView: ImageView = view?.findViewById<ImageView>(R.id.park_recommend_tag_underground_imageview) as ImageView
        private val solidImageView: ImageView = view?.findViewById<ImageView>(R.id.park_recommend_tag_solid_imageview) as ImageView
        private val roadsideImageView: ImageView = view?.findViewById<ImageView>(R.id.park_recommend_tag_roadside_imageview) as ImageView
        private val bookTextView: TextView = view?.findViewById<TextView>(R.id.park_recommend_book_textview) as TextView
        private val navigationView: View = view?.findViewById<View>(R.id.park_recommend_navigation_view) as View
        private val distanceTextView: TextView = view?.findViewById<TextView>(R.id.park_recommend_distance_textview) as TextView

        fun bind(model: ParkRecommendedModel, index: Int) {

            // Shown 1-based; getView passes position + 1.
            indexTextView.text = "$index"
            nameTextView.text = model.name
            addressTextView.text = model.address
            priceTextView.text = model.price.toString() + "元"

            // A priceType of 0 gets the per-hour suffix; any other value gets the per-use suffix.
            val kind = if (model.priceType == 0) {
                "/小时"
            }else {
                "/次"
            }

            val distance: Float = model.distance
            // Above 1000 the distance is shown in km with one decimal (1500 gives "1.5km"); 1000
            // or less is shown in whole metres (1000 gives "1000m").
            val distanceStr= if (distance > 1000){
                String.format("%.1fkm", (distance/1000))
            }else{
                String.format("%.0fm", distance)
            }

            val builder = StringBuilder()
            // Type 1 rows put the distance in the summary line; other rows show it in the
            // navigation area instead.
            if (model.type == 1) {
                builder.append("")
                        .append(kind)
                        .append("  |  ")
                        .append(model.commentCount)
                        .append("条评价")
                        .append("  |  ")
                        .append(distanceStr)

            }else {
                builder.append("")
                        .append(kind)
                        .append("  |  ")
                        .append(model.commentCount)
                        .append("条评价")
            }
            commentTextView.text = builder.toString()

            // Both are hidden first because a recycled row may still carry the visibility from its
            // previous model.
            bookTextView.visibility = View.GONE
            navigationView.visibility = View.GONE
            if(model.type == 1){
                bookTextView.visibility = View.VISIBLE
            }else {
                navigationView.visibility = View.VISIBLE
                distanceTextView.text = distanceStr
            }

            // All tag icons are reset before the loop for the same recycling reason.
            epaymentImageView.visibility = View.GONE
            chargeImageView.visibility = View.GONE
            overgroundImageView.visibility = View.GONE
            undergroundImageView.visibility = View.GONE
            solidImageView.visibility = View.GONE
            roadsideImageView.visibility = View.GONE
            // Any tag outside 1 to 5 shows the roadside icon, and repeated tags are harmless.
            for (tag in model.tags) {
                when (tag) {
                    1 -> epaymentImageView.visibility = View.VISIBLE
                    2 -> chargeImageView.visibility = View.VISIBLE
                    3 -> overgroundImageView.visibility = View.VISIBLE
                    4 -> undergroundImageView.visibility = View.VISIBLE
                    5 -> solidImageView.visibility = View.VISIBLE
                    else -> roadsideImageView.visibility = View.VISIBLE
                }
            }

        }

    }

}
