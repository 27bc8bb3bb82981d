/*
 * Builds the rows of a ListView that shows one parking lot's details: a header, a price row, a
 * count row, an optional service row, a comment-entry row, and then one row for each loaded
 * comment. Callers supply data through setParkInfo and setCommentInfo and switch between the
 * collapsed and expanded layout with the expanded flag. getCount and getItemViewType work out the
 * row layout from that shared state, and an empty service string removes the service row and moves
 * every later row up by one. getView turns each view type into a layout plus a private holder kept
 * in the view's tag, and rebinds that holder when the view is reused. Tapping the comment-entry
 * row calls ParkOtherDetailListener.openParkComments.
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
import com.dorronex.business.main.model.Comment
import com.dorronex.business.main.model.CommentInfo
import com.dorronex.business.main.model.ParkOtherInformationModel
import com.dorronex.util.CommonUtils

/**
 * The adapter is also the click listener for the comment-entry text, so every tap on that text
 * goes through onClick to the listener passed in here.
 */
class ParkOtherDetailAdapter(private val context: Context, private val listener: ParkOtherDetailListener) : BaseAdapter(), View.OnClickListener {
    /**
     * Null until setParkInfo runs. While it is null, service counts as empty, so there are four
     * fixed rows, and holders are inflated but left unbound.
     */
    private var parkInfo: ParkOtherInformationModel? = null
    /**
     * Null until setCommentInfo runs. While it is null, there are no comment rows and the
     * comment-entry row is not bound.
     */
    private var commentInfo: CommentInfo? = null

    /**
     * Picks the layout of rows 1 and 2. When false, row 1 is the price summary (type 9) and row 2
     * is the comment count (type 10). When true, row 1 uses the charge-type layout and row 2 shows
     * the count details (type 11).
     */
    private var expanded = false

    /**
     * Replaces the whole comment set and refreshes, which can change getCount by the new number of
     * comments.
     */
    fun setCommentInfo(commentData: CommentInfo) {
        commentInfo = commentData
        notifyDataSetChanged()
    }

    /**
     * Replacing the park model can add or remove the service row, which moves every comment row by
     * one position, so the list is refreshed straight away.
     */
    fun setParkInfo(parkDataInformationModel: ParkOtherInformationModel) {
        parkInfo = parkDataInformationModel
        notifyDataSetChanged()
    }

    /**
     * Changes the flag without notifyDataSetChanged. Rows already on screen keep their old layout
     * until something else refreshes the list, for example a later setExpanded, setParkInfo or
     * setCommentInfo call.
     */
    fun setExpandedSilently(expanded: Boolean) {
        this.expanded = expanded
    }

    /**
     * Same as setExpandedSilently, but refreshes at once, so rows 1 and 2 are rebuilt with their
     * new view types.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        notifyDataSetChanged()
    }

    /**
     * Row total is the fixed rows plus one row per loaded comment. With an empty service string
     * there are four fixed rows (header, price, count, comment entry); with a non-empty one there
     * are five (the service row comes before the comment entry). Example: a service of "1,3" and 6
     * comments gives 5 + 6 = 11 rows.
     */
    override fun getCount(): Int {
        val service = parkInfo?.service ?: ""
        return if (service == "") {
            4 + (commentInfo?.comments?.size ?: 0)
        } else {
            5 + (commentInfo?.comments?.size ?: 0)
        }
    }

    /**
     * Returns the position itself; no model object is looked up here.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    /**
     * Uses the view type as the id, so every row that shares a layout, such as all comment rows,
     * reports the same id.
     */
    override fun getItemId(position: Int): Long {
        return getItemViewType(position).toLong()
    }

    /**
     * Maps each position to one of the 15 types declared by getViewTypeCount; getView depends on
     * this mapping to pick the layout and to cast the recycled tag. Positions 3 and 4 depend on
     * whether service is empty, and every position from 5 on is a comment row (type 14).
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> {
                return 0
            }
            1 -> {
                // When expanded, the park's chargeType is returned as the view type itself, so
                // getView branches on the charge-type values 1 to 8. ListView only accepts types
                // from 0 to getViewTypeCount minus 1, which here is 0 to 14. When parkInfo is null
                // and the list is expanded, type 1 is used.
                return if (expanded) parkInfo?.chargeType ?: 1 else 9
            }
            2 -> {
                // Collapsed lists show the comment-count row here; expanded lists show the count
                // details instead.
                return if (expanded) 11 else 10
            }
            3 -> {
                // Position 3 is the service row only when service is non-empty; otherwise the
                // comment-entry row moves up into this slot.
                val service = parkInfo?.service ?: ""
                return if (service == "") 13 else 12
            }
            4 -> {
                // With no service row, position 4 is already the first comment (type 14);
                // otherwise it is the comment-entry row (13).
                val service = parkInfo?.service ?: ""
                return if (service == "") 14 else 13
            }
            else -> {
                // Every position past the fixed rows is a comment; getView maps it back to a list
                // index by subtracting the fixed-row count.
                return 14
            }
        }
    }

    /**
     * Each branch either inflates the layout for its type, builds a holder and stores it in the
     * tag, or, on reuse, reads that holder back from the tag. It then binds the holder from
     * parkInfo or commentInfo if that data is present. ListView only hands back a convertView that
     * was built for the same view type, which is why the cast in the reuse branch matches the
     * holder created here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = null
        val viewType = getItemViewType(position)
        // Holders are built only when a new view is inflated. Their findViewById lookups run once
        // per view rather than on every bind.
        if (convertView == null) {
            if (viewType == 0) { // Detail Information
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_information, parent, false)
                val viewHolderDetailInformation = ViewHolderParkOtherDetailInformation(view!!)
                view.tag = viewHolderDetailInformation

                // Binding happens in both branches, because a new view needs data just as much as
                // a reused one does.
                parkInfo?.let { viewHolderDetailInformation.bind(it, context) }
            } else if (viewType == 1 || viewType == 3) { // 不封顶
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price_no_cap, parent, false)
                val viewHolderParkOtherPriceNoCap = ViewHolderParkOtherPriceNoCap(view!!)
                view.tag = viewHolderParkOtherPriceNoCap

                parkInfo?.let { viewHolderParkOtherPriceNoCap.bind(it) }
            } else if (viewType == 2) { // 日夜封顶
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price_cap, parent, false)
                val viewHolderParkOtherPriceCap = ViewHolderParkOtherPriceCap(view!!)
                view.tag = viewHolderParkOtherPriceCap

                parkInfo?.let { viewHolderParkOtherPriceCap.bind(it) }
            } else if (viewType == 4) { // 全日封顶
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price_cap_day, parent, false)
                val viewHolderParkOtherPriceDayCap = ViewHolderParkOtherPriceDayCap(view!!)
                view.tag = viewHolderParkOtherPriceDayCap

                parkInfo?.let { viewHolderParkOtherPriceDayCap.bind(it) }
            } else if (viewType == 5 || viewType == 8) { // 备注
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price_remark, parent, false)
                val viewHolderParkOtherPriceRemark = ViewHolderParkOtherPriceRemark(view!!)
                view.tag = viewHolderParkOtherPriceRemark

                parkInfo?.let { viewHolderParkOtherPriceRemark.bind(it) }
            } else if (viewType == 6) { // 夜间单独
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price_night_single, parent, false)
                val viewHolderParkOtherPriceNightSingle = ViewHolderParkOtherPriceNightSingle(view!!)
                view.tag = viewHolderParkOtherPriceNightSingle

                parkInfo?.let { viewHolderParkOtherPriceNightSingle.bind(it) }
            } else if (viewType == 7) { // 阶梯收费
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price_step, parent, false)
                val viewHolderParkOtherPriceStep = ViewHolderParkOtherPriceStep(view!!)
                view.tag = viewHolderParkOtherPriceStep

                parkInfo?.let { viewHolderParkOtherPriceStep.bind(it) }
            } else if (viewType == 9) {
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_price, parent, false)
                val viewHolderParkOtherPrice = ViewHolderParkOtherPrice(view!!)
                view.tag = viewHolderParkOtherPrice

                parkInfo?.let { viewHolderParkOtherPrice.bind(it) }
            } else if (viewType == 10) {
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_comment_count, parent, false)
                val viewHolderParkOtherCommentCount = ViewHolderParkOtherCommentCount(view!!)
                view.tag = viewHolderParkOtherCommentCount

                parkInfo?.let { viewHolderParkOtherCommentCount.bind(it) }
            } else if (viewType == 11) { // Count Information
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_count, parent, false)
                val viewHolderParkOtherCount = ViewHolderParkOtherCount(view!!)
                view.tag = viewHolderParkOtherCount

                parkInfo?.let { viewHolderParkOtherCount.bind(it) }
            } else if (viewType == 12) {  // Service Information
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_service, parent, false)
                val viewHolderParkOtherService = ViewHolderParkOtherService(view!!)
                view.tag = viewHolderParkOtherService

                parkInfo?.let { viewHolderParkOtherService.bind(it) }
            } else if (viewType == 13) {
                view = LayoutInflater.from(context).inflate(R.layout.item_park_other_detail_comment_write, parent, false)
                val viewHolderParkOtherCommentWrite = ViewHolderParkOtherCommentWrite(view!!)
                // The adapter registers itself on the comment text, so every tap reaches onClick
                // and then openParkComments.
                viewHolderParkOtherCommentWrite.commentText.setOnClickListener(this)
                view.tag = viewHolderParkOtherCommentWrite

                commentInfo?.let { viewHolderParkOtherCommentWrite.bind(it) }
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_park_detail_comment, parent, false)
                val viewHolderParkOtherComment = ViewHolderParkOtherComment(view)
                view.tag = viewHolderParkOtherComment

                commentInfo?.let { comment ->
                    val service = parkInfo?.service ?: ""
                    viewHolderParkOtherComment.bind(if (service == "") comment.comments!![position - 4] else comment.comments!![position - 5], context)
                }
            }
        } else {
            // From here on the view is being recycled. The holder already holds its child views,
            // so only the data needs to be rebound.
            view = convertView
            if (viewType == 0) {
                val viewHolderParkOtherDetailInformation = view!!.tag as ViewHolderParkOtherDetailInformation
                parkInfo?.let { viewHolderParkOtherDetailInformation.bind(it, context) }
            } else if (viewType == 1 || viewType == 3) {
                val viewHolderParkOtherPriceNoCap = view!!.tag as ViewHolderParkOtherPriceNoCap
                parkInfo?.let { viewHolderParkOtherPriceNoCap.bind(it) }
            } else if (viewType == 2) {
                val viewHolderParkOtherPriceCap = view!!.tag as ViewHolderParkOtherPriceCap
                parkInfo?.let { viewHolderParkOtherPriceCap.bind(it) }
            } else if (viewType == 4) {
                val viewHolderParkOtherPriceDayCap = view!!.tag as ViewHolderParkOtherPriceDayCap
                parkInfo?.let { viewHolderParkOtherPriceDayCap.bind(it) }
            } else if (viewType == 5 || viewType == 8) { // 备注
                val viewHolderParkOtherPriceRemark = view!!.tag as ViewHolderParkOtherPriceRemark
                parkInfo?.let { viewHolderParkOtherPriceRemark.bind(it) }
            } else if (viewType == 6) {
                val viewHolderParkOtherPriceNightSingle = view!!.tag as ViewHolderParkOtherPriceNightSingle
                parkInfo?.let { viewHolderParkOtherPriceNightSingle.bind(it) }
            } else if (viewType == 7) {
                val viewHolderParkOtherPriceStep = view!!.tag as ViewHolderParkOtherPriceStep
                parkInfo?.let { viewHolderParkOtherPriceStep.bind(it) }
            } else if (viewType == 9) {
                val viewHolderParkOtherPrice = view!!.tag as ViewHolderParkOtherPrice
                parkInfo?.let { viewHolderParkOtherPrice.bind(it) }
            } else if (viewType == 10) {
                val viewHolderParkOtherCommentCount = view!!.tag as ViewHolderParkOtherCommentCount
                parkInfo?.let { viewHolderParkOtherCommentCount.bind(it) }
            } else if (viewType == 11) { // Count Information
                val viewHolderParkOtherCount = view!!.tag as ViewHolderParkOtherCount
                parkInfo?.let { viewHolderParkOtherCount.bind(it) }
            } else if (viewType == 12) { // Service Information
                val viewHolderParkOtherServiceInformation = view!!.tag as ViewHolderParkOtherService
                parkInfo?.let { viewHolderParkOtherServiceInformation.bind(it) }
            } else if (viewType == 13) {
                val viewHolderParkOtherCommentWrite = view!!.tag as ViewHolderParkOtherCommentWrite
                // The listener is set again on reuse; setting the same listener again replaces it,
                // so taps still fire once.
                viewHolderParkOtherCommentWrite.commentText.setOnClickListener(this)

                commentInfo?.let { viewHolderParkOtherCommentWrite.bind(it) }
            } else {
                val viewHolderParkDetailComment = view!!.tag as ViewHolderParkOtherComment
                commentInfo?.let { comment ->
                    val service = parkInfo?.service ?: ""
                    // Uses the same offset rule as the inflate branch: the position minus 4
                    // without a service row, minus 5 with one.
                    viewHolderParkDetailComment.bind(if (service == "") comment.comments!![position - 4] else comment.comments!![position - 5], context)
                }
            }
        }

        return view!!
    }

    /**
     * Covers view types 0 to 14. That includes the charge-type values that getItemViewType returns
     * for the expanded price row, so ListView keeps a separate recycle pool for each layout.
     */
    override fun getViewTypeCount(): Int {
        return 15
    }

    /**
     * The only view given this listener is the comment-entry text, so any click that arrives here
     * opens the comment list.
     */
    override fun onClick(view: View) {
        listener.openParkComments()
    }

    /**
     * Implemented by the screen that hosts this adapter; it is called when the user taps the
     * comment-entry row.
     */
    interface ParkOtherDetailListener {
        fun openParkComments()
    }

    /**
     * Header row: image, name, open or closed status, space count, business hours and address.
     */
    private class ViewHolderParkOtherDetailInformation(view: View) {
        private val imageView = view.findViewById(R.id.park_other_imageview) as ImageView
        private val nameText = view.findViewById(R.id.park_other_name_textview) as TextView
        private val statusText = view.findViewById(R.id.park_other_status_textview) as TextView
        private val countText = view.findViewById(R.id.park_other_detail_count_textview) as TextView
        private val businessHourText = view.findViewById(R.id.park_other_detail_business_hour_textview) as TextView
        private val addressText = view.findViewById(R.id.park_other_detail_address_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel, context: Context) {
            CommonUtils.loadImage(imageView, context, parkDataInformationModel.image)
            nameText.text = parkDataInformationModel.name
            // Only status 1 shows "营业中"; every other value, 0 included, shows "休息".
            statusText.text = if (parkDataInformationModel.status == 1) "营业中" else "休息"
            // The count is shown with the 个 unit appended, e.g. 120 becomes "120个".
            countText.text = "${parkDataInformationModel.count}个"
            businessHourText.text = parkDataInformationModel.businessHour
            addressText.text = parkDataInformationModel.address
        }
    }

    /**
     * Collapsed price summary row (type 9). chargeType decides the unit, whether the cap label and
     * separator are shown, and what the cap line says.
     */
    private class ViewHolderParkOtherPrice(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val separatorView = view.findViewById(R.id.seperator_view) as View
        private val capText = view.findViewById(R.id.cap_textview) as TextView
        private val priceCapText = view.findViewById(R.id.price_cap_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            // Charge types 3 and 8 are priced per time and all others per hour. %.0f prints no
            // decimals, so a price of 6.0 shows as "6元/小时".
            if (parkDataInformationModel.chargeType == 3 || parkDataInformationModel.chargeType == 8) {
                priceText.text = String.format("%.0f元/次", parkDataInformationModel.price)
            } else {
                priceText.text = String.format("%.0f元/小时", parkDataInformationModel.price)
            }
            // The cap label and its separator are shown only for types 2 (日夜封顶) and 4 (全日封顶).
            if (parkDataInformationModel.chargeType == 2 || parkDataInformationModel.chargeType == 4) {
                capText.visibility = View.VISIBLE
                separatorView.visibility = View.VISIBLE
            } else {
                capText.visibility = View.GONE
                separatorView.visibility = View.GONE
            }
            // Types 1 and 3 have no cap line at all; every other type shows one.
            if (parkDataInformationModel.chargeType == 1 || parkDataInformationModel.chargeType == 3) {
                priceCapText.visibility = View.GONE
            } else {
                priceCapText.visibility = View.VISIBLE
                // The default prompt remains for any type that none of the branches below handle,
                // such as 6 and 7.
                var text = "请上拉查看收费信息"
                if (parkDataInformationModel.chargeType == 2) {   // 日夜封顶
                    // For type 2 both caps appear on one line; a day cap of 30.0 and a night cap
                    // of 10.0 read "白天 30 元 / 夜间 10 元".
                    text = "白天 ${
                        String.format("%.0f", parkDataInformationModel.charege.dayCapPrice)
                    } 元 / 夜间 ${
                        String.format("%.0f", parkDataInformationModel.charege.nightCapPrice)
                    } 元"
                } else if (parkDataInformationModel.chargeType == 4) { // 全日封顶
                    text = "${String.format("%.0f", parkDataInformationModel.charege.capPrice)} 元/天"
                } else if (parkDataInformationModel.chargeType == 5 || parkDataInformationModel.chargeType == 8) { // 备注
                    text = parkDataInformationModel.charege.description
                }
                priceCapText.text = text
            }
        }
    }

    /**
     * Collapsed-only row (type 10) showing the park's comment total, taken from the park model
     * rather than from commentInfo.
     */
    private class ViewHolderParkOtherCommentCount(view: View) {
        private val commentCountText = view.findViewById(R.id.park_other_detail_comment_count) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            commentCountText.text = "${parkDataInformationModel.commentCount} 条评价"
        }
    }

    /**
     * Expanded count row (type 11): height limit plus six space counts.
     */
    private class ViewHolderParkOtherCount(view: View) {
        private val heightLimitText = view.findViewById(R.id.height_limit_textview) as TextView
        private val overgroundCountText = view.findViewById(R.id.overground_count_textview) as TextView
        private val undergroundCountText = view.findViewById(R.id.underground_count_textview) as TextView
        private val solidCountText = view.findViewById(R.id.solid_count_textview) as TextView
        private val largeCarCountText = view.findViewById(R.id.large_car_count_textview) as TextView
        private val accessibleCountText = view.findViewById(R.id.accessible_count_textview) as TextView
        private val chargeCountText = view.findViewById(R.id.charge_count_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            // A height limit of exactly 0f is taken to mean no limit, and the label is hidden. Any
            // other value is shown as given, e.g. 2.2f becomes "限高 2.2m".
            if (parkDataInformationModel.limitHight == 0f) {
                heightLimitText.visibility = View.GONE
            } else {
                heightLimitText.visibility = View.VISIBLE
                heightLimitText.text = "限高 ${parkDataInformationModel.limitHight}m"
            }

            var index = 0
            // countDetail holds comma-separated values that fill the six fields in order:
            // overground, underground, solid, large car, accessible, charge. Example:
            // "40,60,0,2,1,5" sets underground to "60个". Entries past the sixth are ignored, and
            // an empty string splits into one empty entry, so only the first field is set and it
            // shows just "个".
            for (count in parkDataInformationModel.countDetail.split(",").toTypedArray()) {
                when (index) {
                    0 -> overgroundCountText.text = "${count}个"
                    1 -> undergroundCountText.text = "${count}个"
                    2 -> solidCountText.text = "${count}个"
                    3 -> largeCarCountText.text = "${count}个"
                    4 -> accessibleCountText.text = "${count}个"
                    5 -> chargeCountText.text = "${count}个"
                }
                ++index
            }
        }
    }

    /**
     * Service icons row (type 12). It exists only when service is non-empty.
     */
    private class ViewHolderParkOtherService(view: View) {
        private val toiletLayout = view.findViewById(R.id.service_toilet) as LinearLayout
        private val storeLayout = view.findViewById(R.id.service_store) as LinearLayout
        private val carWashLayout = view.findViewById(R.id.service_car_wash) as LinearLayout
        private val chargeLayout = view.findViewById(R.id.service_charge) as LinearLayout

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            // All four icons are hidden first, because a recycled view still has the visibility
            // left from its last bind.
            toiletLayout.visibility = View.GONE
            storeLayout.visibility = View.GONE
            carWashLayout.visibility = View.GONE
            chargeLayout.visibility = View.GONE
            if (parkDataInformationModel.service != "") {
                // Each comma-separated code from "1" to "4" reveals one icon. Unknown codes are
                // ignored and a repeated code has no further effect. Entries are not trimmed, so "
                // 2" does not match.
                for (service in parkDataInformationModel.service.split(",").toTypedArray()) {
                    when (service) {
                        "1" -> toiletLayout.visibility = View.VISIBLE
                        "2" -> storeLayout.visibility = View.VISIBLE
                        "3" -> carWashLayout.visibility = View.VISIBLE
                        "4" -> chargeLayout.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Comment-entry row (type 13): shows the total and holds the tappable text.
     */
    private class ViewHolderParkOtherCommentWrite(view: View) {
        private val commentCountText = view.findViewById(R.id.comment_count_textview) as TextView
        /**
         * Public rather than private so that getView can attach the adapter as its click listener.
         */
        val commentText = view.findViewById(R.id.comment_textview) as TextView

        fun bind(commentInfo: CommentInfo) {
            // Shows the park's total comment count, not only the loaded page.
            commentCountText.text = "共 ${commentInfo.count} 条评价"
        }
    }

    /**
     * One comment: avatar, user name, formatted time and text.
     */
    private class ViewHolderParkOtherComment(view: View) {
        private val avatarImage = view.findViewById(R.id.user_avatar_imageview) as ImageView
        private val userNameText = view.findViewById(R.id.user_name_textview) as TextView
        private val dateText = view.findViewById(R.id.date_textview) as TextView
        private val contentText = view.findViewById(R.id.comment_textview) as TextView

        fun bind(data: Comment, context: Context) {
            CommonUtils.loadImage(avatarImage, context, data.avatarUrlString)
            userNameText.text = data.userName
            // The time is shown in the form "yyyy-MM-dd HH:mm", e.g. "2019-03-05 14:07".
            dateText.text = CommonUtils.formatDateTime(data.date, "yyyy-MM-dd HH:mm")
            contentText.text = data.content
        }
    }

    /**
     * Expanded price row for charge types 1 and 3, where there is no cap.
     */
    private class ViewHolderParkOtherPriceNoCap(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val freeProtocolText = view.findViewById(R.id.free_protocol_textview) as TextView
        private val chargeTypeText = view.findViewById(R.id.charge_type_textview) as TextView
        private val cashText = view.findViewById(R.id.charge_type_cash_textview) as TextView
        private val alipayText = view.findViewById(R.id.charge_type_alipay_textview) as TextView
        private val wxpayText = view.findViewById(R.id.charge_type_wxpay_textview) as TextView
        private val transportationCardText = view.findViewById(R.id.charge_type_transportation_card_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            // The price keeps one decimal, so 5.0 shows as "5.0".
            priceText.text = String.format("%.1f", parkDataInformationModel.price)
            // Used only for types 1 and 3, so this check resolves to per hour for 1 and per time
            // for 3.
            chargeTypeText.text = if (parkDataInformationModel.chargeType == 1) "元/小时" else "元/次"
            freeProtocolText.text = "免费时长 ${parkDataInformationModel.charege.freeDuration} 分钟"
            cashText.visibility = View.GONE
            alipayText.visibility = View.GONE
            wxpayText.visibility = View.GONE
            transportationCardText.visibility = View.GONE

            // Same pattern as the service icons: hide all four pay methods, then show one for each
            // code from "1" to "4" in the comma-separated payType. An empty payType leaves all
            // four hidden.
            if (parkDataInformationModel.payType != "") {
                for (s in parkDataInformationModel.payType.split(",").toTypedArray()) {
                    when (s) {
                        "1" -> cashText.visibility = View.VISIBLE
                        "2" -> alipayText.visibility = View.VISIBLE
                        "3" -> wxpayText.visibility = View.VISIBLE
                        "4" -> transportationCardText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Expanded price row for type 2 (日夜封顶), with separate hours, hourly price and cap for day and
     * night.
     */
    private class ViewHolderParkOtherPriceCap(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val freeProtocolText = view.findViewById(R.id.free_protocol_textview) as TextView
        private val dayDurationText = view.findViewById(R.id.day_duration_textview) as TextView
        private val dayPriceText = view.findViewById(R.id.day_price_textview) as TextView
        private val dayPriceCapText = view.findViewById(R.id.day_price_cap_textview) as TextView
        private val nightDurationText = view.findViewById(R.id.night_duration_textview) as TextView
        private val nightPriceText = view.findViewById(R.id.night_price_textview) as TextView
        private val nightPriceCapText = view.findViewById(R.id.night_price_cap_textview) as TextView
        private val cashText = view.findViewById(R.id.charge_type_cash_textview) as TextView
        private val alipayText = view.findViewById(R.id.charge_type_alipay_textview) as TextView
        private val wxpayText = view.findViewById(R.id.charge_type_wxpay_textview) as TextView
        private val transportationCardText = view.findViewById(R.id.charge_type_transportation_card_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            priceText.text = String.format("%.1f", parkDataInformationModel.price)
            freeProtocolText.text = "免费时长 ${parkDataInformationModel.charege.freeDuration} 分钟"
            dayDurationText.text = parkDataInformationModel.charege.dayBusinessHour
            dayPriceText.text = String.format("￥%.0f/小时", parkDataInformationModel.charege.dayPrice)
            // Caps print with no decimals, e.g. 25.0 becomes "25 元封顶".
            dayPriceCapText.text = String.format("%.0f 元封顶", parkDataInformationModel.charege.dayCapPrice)
            nightDurationText.text = parkDataInformationModel.charege.nightBusinessHour
            nightPriceText.text = String.format("￥%.0f/小时", parkDataInformationModel.charege.nightPrice)
            nightPriceCapText.text = String.format("%.0f 元封顶", parkDataInformationModel.charege.nightCapPrice)
            cashText.visibility = View.GONE
            alipayText.visibility = View.GONE
            wxpayText.visibility = View.GONE
            transportationCardText.visibility = View.GONE

            if (parkDataInformationModel.payType != "") {
                for (s in parkDataInformationModel.payType.split(",").toTypedArray()) {
                    when (s) {
                        "1" -> cashText.visibility = View.VISIBLE
                        "2" -> alipayText.visibility = View.VISIBLE
                        "3" -> wxpayText.visibility = View.VISIBLE
                        "4" -> transportationCardText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Expanded price row for type 4 (全日封顶): a single daily cap.
     */
    private class ViewHolderParkOtherPriceDayCap(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val freeProtocolText = view.findViewById(R.id.free_protocol_textview) as TextView
        private val dayPriceCapText = view.findViewById(R.id.price_day_cap_textview) as TextView
        private val cashText = view.findViewById(R.id.charge_type_cash_textview) as TextView
        private val transportationCardText = view.findViewById(R.id.charge_type_transportation_card_textview) as TextView
        private val alipayText = view.findViewById(R.id.charge_type_alipay_textview) as TextView
        private val wxpayText = view.findViewById(R.id.charge_type_wxpay_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            priceText.text = String.format("%.1f", parkDataInformationModel.price)
            freeProtocolText.text = "免费时长 ${parkDataInformationModel.charege.freeDuration} 分钟"
            // capPrice is the same field the collapsed summary prints for type 4, here shown as
            // "￥25/天" for 25.0.
            dayPriceCapText.text = String.format("￥%.0f/天", parkDataInformationModel.charege.capPrice)
            cashText.visibility = View.GONE
            alipayText.visibility = View.GONE
            wxpayText.visibility = View.GONE
            transportationCardText.visibility = View.GONE

            if (parkDataInformationModel.payType != "") {
                for (s in parkDataInformationModel.payType.split(",").toTypedArray()) {
                    when (s) {
                        "1" -> cashText.visibility = View.VISIBLE
                        "2" -> alipayText.visibility = View.VISIBLE
                        "3" -> wxpayText.visibility = View.VISIBLE
                        "4" -> transportationCardText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Expanded price row for types 5 and 8, showing the free-form description as its remark.
     */
    private class ViewHolderParkOtherPriceRemark(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val chargeTypeText = view.findViewById(R.id.charge_type_textview) as TextView
        private val freeProtocolText = view.findViewById(R.id.free_protocol_textview) as TextView
        private val remarkText = view.findViewById(R.id.remark_textview) as TextView
        private val cashText = view.findViewById(R.id.charge_type_cash_textview) as TextView
        private val transportationCardText = view.findViewById(R.id.charge_type_transportation_card_textview) as TextView
        private val alipayText = view.findViewById(R.id.charge_type_alipay_textview) as TextView
        private val wxpayText = view.findViewById(R.id.charge_type_wxpay_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            priceText.text = String.format("%.1f", parkDataInformationModel.price)
            // Only type 5 is shown as per hour; type 8 falls to per time, which matches the
            // collapsed summary's unit rule for type 8.
            chargeTypeText.text = if (parkDataInformationModel.chargeType == 5) "元/小时" else "元/次"
            freeProtocolText.text = "免费时长 ${parkDataInformationModel.charege.freeDuration} 分钟"
            remarkText.text = parkDataInformationModel.charege.description
            cashText.visibility = View.GONE
            alipayText.visibility = View.GONE
            wxpayText.visibility = View.GONE
            transportationCardText.visibility = View.GONE

            if (parkDataInformationModel.payType != "") {
                for (s in parkDataInformationModel.payType.split(",").toTypedArray()) {
                    when (s) {
                        "1" -> cashText.visibility = View.VISIBLE
                        "2" -> alipayText.visibility = View.VISIBLE
                        "3" -> wxpayText.visibility = View.VISIBLE
                        "4" -> transportationCardText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Expanded price row for type 6 (夜间单独): tiered daytime pricing plus a separate night price.
     */
    private class ViewHolderParkOtherPriceNightSingle(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val freeProtocolText = view.findViewById(R.id.free_protocol_textview) as TextView
        private val dayDurationText = view.findViewById(R.id.day_duration_textview) as TextView
        private val dayStepFirstText = view.findViewById(R.id.day_step_first_textview) as TextView
        private val dayStepFirstPriceText = view.findViewById(R.id.day_step_first_price_textview) as TextView
        private val dayStepOtherText = view.findViewById(R.id.day_step_other_textview) as TextView
        private val dayStepOtherPriceText = view.findViewById(R.id.day_step_other_price_textview) as TextView
        private val nightDurationText = view.findViewById(R.id.night_duration_textview) as TextView
        private val nightPriceText = view.findViewById(R.id.night_price_textview) as TextView
        private val cashText = view.findViewById(R.id.charge_type_cash_textview) as TextView
        private val transportationCardText = view.findViewById(R.id.charge_type_transportation_card_textview) as TextView
        private val alipayText = view.findViewById(R.id.charge_type_alipay_textview) as TextView
        private val wxpayText = view.findViewById(R.id.charge_type_wxpay_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            priceText.text = String.format("%.1f", parkDataInformationModel.price)
            freeProtocolText.text = "免费时长 ${parkDataInformationModel.charege.freeDuration} 分钟"
            dayDurationText.text = parkDataInformationModel.charege.dayBusinessHour
            // firstTime sets the length of the first tier and is also the threshold in the next
            // label. Example: 2 produces "前 2 小时" and "超过 2 小时".
            dayStepFirstText.text = "前 ${parkDataInformationModel.charege.firstTime} 小时"
            dayStepFirstPriceText.text = String.format("￥%.1f/小时", parkDataInformationModel.charege.firstPrice)
            dayStepOtherText.text = "超过 ${parkDataInformationModel.charege.firstTime} 小时"
            // After the first tier, dayPrice is shown per minute with one decimal, while
            // nightPrice below is shown per time.
            dayStepOtherPriceText.text = String.format("￥%.1f/分钟", parkDataInformationModel.charege.dayPrice)
            nightDurationText.text = parkDataInformationModel.charege.nightBusinessHour
            nightPriceText.text = String.format("￥%.1f/次", parkDataInformationModel.charege.nightPrice)
            cashText.visibility = View.GONE
            alipayText.visibility = View.GONE
            wxpayText.visibility = View.GONE
            transportationCardText.visibility = View.GONE

            if (parkDataInformationModel.payType != "") {
                for (s in parkDataInformationModel.payType.split(",").toTypedArray()) {
                    when (s) {
                        "1" -> cashText.visibility = View.VISIBLE
                        "2" -> alipayText.visibility = View.VISIBLE
                        "3" -> wxpayText.visibility = View.VISIBLE
                        "4" -> transportationCardText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Expanded price row for type 7 (阶梯收费): up to five tier rows taken from timeFrameAndPrices.
     */
    private class ViewHolderParkOtherPriceStep(view: View) {
        private val priceText = view.findViewById(R.id.price_textview) as TextView
        private val freeProtocolText = view.findViewById(R.id.free_protocol_textview) as TextView
        private val stepFirstText = view.findViewById(R.id.step_first_textview) as TextView
        private val stepFirstPriceText = view.findViewById(R.id.step_first_price_textview) as TextView
        private val stepSecondText = view.findViewById(R.id.step_second_textview) as TextView
        private val stepSecondPriceText = view.findViewById(R.id.step_second_price_textview) as TextView
        private val stepThirdText = view.findViewById(R.id.step_third_textview) as TextView
        private val stepThirdPriceText = view.findViewById(R.id.step_third_price_textview) as TextView
        private val stepForthText = view.findViewById(R.id.step_forth_textview) as TextView
        private val stepForthPriceText = view.findViewById(R.id.step_forth_price_textview) as TextView
        private val stepFifthText = view.findViewById(R.id.step_fifth_textview) as TextView
        private val stepFifthPriceText = view.findViewById(R.id.step_fifth_price_textview) as TextView
        private val cashText = view.findViewById(R.id.charge_type_cash_textview) as TextView
        private val transportationCardText = view.findViewById(R.id.charge_type_transportation_card_textview) as TextView
        private val alipayText = view.findViewById(R.id.charge_type_alipay_textview) as TextView
        private val wxpayText = view.findViewById(R.id.charge_type_wxpay_textview) as TextView

        fun bind(parkDataInformationModel: ParkOtherInformationModel) {
            priceText.text = String.format("%.1f", parkDataInformationModel.price)
            freeProtocolText.text = "免费时长 ${parkDataInformationModel.charege.freeDuration} 分钟"
            // All ten tier views are hidden first so that a recycled view never shows tiers left
            // over from an earlier park.
            stepFirstText.visibility = View.GONE
            stepFirstPriceText.visibility = View.GONE
            stepSecondText.visibility = View.GONE
            stepSecondPriceText.visibility = View.GONE
            stepThirdText.visibility = View.GONE
            stepThirdPriceText.visibility = View.GONE
            stepForthText.visibility = View.GONE
            stepForthPriceText.visibility = View.GONE
            stepFifthText.visibility = View.GONE
            stepFifthPriceText.visibility = View.GONE

            // The i-th entry fills the i-th tier row and makes it visible. Example: three entries
            // show tiers one to three and leave four and five hidden. Entries beyond the fifth
            // match no branch and are not shown. An empty list leaves every tier hidden.
            val infos = parkDataInformationModel.charege.timeFrameAndPrices
            for (i in infos.indices) {
                val info = infos[i]
                when (i) {
                    0 -> {
                        stepFirstText.visibility = View.VISIBLE
                        stepFirstPriceText.visibility = View.VISIBLE
                        stepFirstText.text = "${info.timeFrame}小时"
                        stepFirstPriceText.text = String.format("￥%.0f", info.price)
                    }
                    1 -> {
                        stepSecondText.visibility = View.VISIBLE
                        stepSecondPriceText.visibility = View.VISIBLE
                        stepSecondText.text = "${info.timeFrame}小时"
                        stepSecondPriceText.text = String.format("￥%.0f", info.price)
                    }
                    2 -> {
                        stepThirdText.visibility = View.VISIBLE
                        stepThirdPriceText.visibility = View.VISIBLE
                        stepThirdText.text = "${info.timeFrame}小时"
                        stepThirdPriceText.text = String.format("￥%.0f", info.price)
                    }
                    3 -> {
                        stepForthText.visibility = View.VISIBLE
                        stepForthPriceText.visibility = View.VISIBLE
                        stepForthText.text = "${info.timeFrame}小时"
                        stepForthPriceText.text = String.format("￥%.0f", info.price)
                    }
                    4 -> {
                        stepFifthText.visibility = View.VISIBLE
                        stepFifthPriceText.visibility = View.VISIBLE
                        stepFifthText.text = "${info.timeFrame}小时"
                        stepFifthPriceText.text = String.format("￥%.0f", info.price)
                    }
                }
            }

            // Pay methods are reset after the tiers and then shown by the same code rule as the
            // other price rows.
            cashText.visibility = View.GONE
            alipayText.visibility = View.GONE
            wxpayText.visibility = View.GONE
            transportationCardText.visibility = View.GONE

            if (parkDataInformationModel.payType != "") {
                for (s in parkDataInformationModel.payType.split(",").toTypedArray()) {
                    when (s) {
                        "1" -> cashText.visibility = View.VISIBLE
                        "2" -> alipayText.visibility = View.VISIBLE
                        "3" -> wxpayText.visibility = View.VISIBLE
                        "4" -> transportationCardText.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
