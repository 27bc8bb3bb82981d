/*
 * Builds a park detail screen as one ListView with six row types: three header rows bound from
 * ParkOwnInformationModel, a static booking header, then one row per available park and one per
 * unavailable park. setInformation stores the model and calls notifyDataSetChanged.
 * getItemViewType maps each position to a type, and getCount sizes the list from the same two park
 * lists. getView inflates or reuses the layout for that type and binds it through a per-type
 * ViewHolder kept in the view tag.
 */
package com.dorronex.business.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dorronex.R
import com.dorronex.business.main.model.ParkOwnInformationModel
import com.dorronex.business.main.model.ParkOwnModel

class ParkOwnDetailAdapter(
  private val context: Context,
  private val listener: ParkOwnDetailListener
) : BaseAdapter() {
  /**
   * Stays null until setInformation is called; while null, getCount still reports the four fixed
   * rows, which are inflated but left unbound.
   */
  private var information: ParkOwnInformationModel? = null

  fun setInformation(parkOwnInformation: ParkOwnInformationModel) {
    this.information = parkOwnInformation
    notifyDataSetChanged()
  }

  override fun getItem(position: Int): Any {
    return position
  }

  override fun getItemId(position: Int): Long {
    // Ids equal the view type, so every available park row shares id 4 and every unavailable park
    // row shares id 5.
    return getItemViewType(position).toLong()
  }

  /**
   * Must cover every value getItemViewType returns (0 to 5), since the ListView recycles
   * convertViews per type and getView casts their tags by type.
   */
  override fun getViewTypeCount(): Int {
    return 6
  }

  // Rows 0-3 are fixed (address, price, comment count, booking header),
  // followed by the available parks and then the unavailable ones.
  override fun getItemViewType(position: Int): Int {
    // Example with 3 available parks: positions 4, 5 and 6 give type 4, and position 7 onward
    // gives type 5.
    return when {
      position < 4 -> position
      position < (4 + (information?.availableParks?.size ?: 0)) -> 4
      else -> 5
    }
  }

  override fun getCount(): Int {
    // Example: 3 available and 2 unavailable parks give 4 + 3 + 2 = 9 rows.
    return 4 + (information?.availableParks?.size ?: 0) + (information?.unavailableParks?.size
        ?: 0)
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val type = getItemViewType(position)
    // Fresh views are inflated, tagged with a holder, bound and returned straight from this
    // branch; the code after it runs only for recycled views.
    if (convertView == null) {
      return when (type) {
        0 -> {
          val view =
              LayoutInflater.from(context).inflate(R.layout.item_park_own_detail_address,
                  parent, false)
          val viewHolder = ViewHolderAddress(view)
          view.tag = viewHolder
          information?.let { viewHolder.bind(it) }
          view
        }
        1 -> {
          val view =
              LayoutInflater.from(context).inflate(R.layout.item_park_own_detail_price,
                  parent, false)
          val viewHolder = ViewHolderPrice(view)
          view.tag = viewHolder
          information?.let { viewHolder.bind(it) }
          view
        }
        2 -> {
          val view =
              LayoutInflater.from(context)
                  .inflate(R.layout.item_park_own_detail_comment_count, parent, false)
          val viewHolder = ViewHolderCommentCount(view)
          view.tag = viewHolder
          information?.let { viewHolder.bind(it) }
          view
        }
        3 -> {
          // The booking header has no holder and no data, so it is inflated as is and left
          // untouched when recycled.
          val view = LayoutInflater.from(context)
              .inflate(R.layout.item_park_own_detail_price_book, parent, false)
          view
        }
        4 -> {
          val view =
              LayoutInflater.from(context).inflate(R.layout.park_own_detail_available, parent,
                  false)
          val viewHolder = ViewHolderParkAvailable(view)
          view.tag = viewHolder
          // Available parks start right after the four fixed rows, so position 4 maps to index 0.
          information?.let { viewHolder.bind(it.availableParks[position - 4]) }
          view
        }
        else -> {
          val view =
              LayoutInflater.from(context).inflate(R.layout.park_own_detail_unavailable, parent,
                  false)
          val viewHolder = ViewHolderParkUnavailable(view)
          view.tag = viewHolder
          // Unavailable parks follow all available ones: with 3 available parks, position 7 gives
          // index 7 - 3 - 4 = 0.
          information?.let { viewHolder.bind(it.unavailableParks[position - it.availableParks.size -
              4 ]) }
          view
        }
      }
    }
    // The cast assumes the ListView hands back a convertView that was inflated for the same type,
    // which the per-type recycling from getViewTypeCount provides; type 3 has nothing to bind and
    // falls through.
    when (type) {
      0 -> {
        val viewHolder = convertView.tag as ViewHolderAddress
        information?.let { viewHolder.bind(it) }
      }
      1 -> {
        val viewHolder = convertView.tag as ViewHolderPrice
        information?.let { viewHolder.bind(it) }
      }
      2 -> {
        val viewHolder = convertView.tag as ViewHolderCommentCount
        information?.let { viewHolder.bind(it) }
      }
      4 -> {
        val viewHolder = convertView.tag as ViewHolderParkAvailable
        information?.let { viewHolder.bind(it.availableParks[position - 4]) }
      }
      5 -> {
        val viewHolder = convertView.tag as ViewHolderParkUnavailable
        information?.let { viewHolder.bind(it.unavailableParks[position - it.availableParks.size -
            4 ]) }
      }
    }
    return convertView
  }

  interface ParkOwnDetailListener

  private class ViewHolderAddress(view: View?) {
    private val parkNameView: TextView = view?.findViewById(R.id.park_name_textview) as TextView
    private val parkAddressView: TextView = view?.findViewById(R.id.park_address_textview) as TextView
    private val parkDistanceView: TextView = view?.findViewById(R.id.park_distance_textview) as TextView

    fun bind(parkOwnInformation: ParkOwnInformationModel) {
      parkNameView.text = parkOwnInformation.parkInformation.name
      parkAddressView.text = parkOwnInformation.parkInformation.address
      parkDistanceView.text = parkOwnInformation.parkInformation.distance
    }
  }

  private class ViewHolderPrice(view: View?) {
    private val dayReminderView: TextView = view?.findViewById(R.id.park_day_reminder_textview) as TextView
    private val dayTimeView: TextView = view?.findViewById(R.id.park_day_time_textview) as TextView
    private val dayCapPriceView: TextView = view?.findViewById(R.id.park_day_cap_price_textview) as TextView
    private val nightTimeView: TextView = view?.findViewById(R.id.park_night_time_textview) as TextView
    private val nightCapPriceView: TextView = view?.findViewById(R.id.park_night_cap_price_textview) as TextView

    fun bind(parkOwnInformation: ParkOwnInformationModel) {
      val parkInformation = parkOwnInformation.parkInformation
      // Hours are stored as fractional numbers: a nighttimeStarHour of 19.5 gives nightHour 19 and
      // nightMinute 30, shown as 19:30; the minutes are truncated, so 7.99 becomes 07:59.
      val nightHour = parkInformation.nighttimeStarHour.toInt()
      val nightMinute = ((parkInformation.nighttimeStarHour - nightHour) * 60).toInt()
      var dayReminder: String
      var dayHour: Int
      var dayMinute: Int
      // When isMacalline is 1, daytimeStarHour is used as an index into the parallel dayReminders
      // and dayStartHours lists, e.g. 2.0 selects the third entry of each; otherwise a fixed label
      // is shown and daytimeStarHour is the start hour itself.
      if (parkInformation.isMacalline == 1) {
        val index = parkInformation.daytimeStarHour.toInt()
        dayReminder = parkInformation.dayReminders[index]
        val dayHours = parkInformation.dayStartHours[index]
        dayHour = dayHours.toInt()
        dayMinute = ((dayHours - dayHour) * 60).toInt()
      } else {
        dayReminder = "白天"
        val dayHours = parkInformation.daytimeStarHour
        dayHour = dayHours.toInt()
        dayMinute = ((dayHours - dayHour) * 60).toInt()
      }
      dayReminderView.text = dayReminder
      // The day range runs from day start to night start and the night range the other way, so
      // 08:00 and 19:30 give 08:00~19:30 and 19:30~08:00.
      dayTimeView.text =
          String.format("%02d:%02d~%02d:%02d", dayHour, dayMinute, nightHour, nightMinute)
      nightTimeView.text =
          String.format("%02d:%02d~%02d:%02d", nightHour, nightMinute, dayHour, dayMinute)
      dayCapPriceView.text = "封顶 ${parkInformation.dayCapPrice} 元起"
      nightCapPriceView.text = "封顶 ${parkInformation.nightCapPrice} 元起"
    }
  }

  private class ViewHolderCommentCount(view: View?) {
    private val commentCountView: TextView = view?.findViewById(R.id.comment_count_textview) as TextView

    fun bind(parkOwnInformation: ParkOwnInformationModel) {
      commentCountView.text = "${parkOwnInformation.parkInformation.commentNumber} 条评价"
    }
  }

  private class ViewHolderParkAvailable(view: View?) {
    private val numberView: TextView = view?.findViewById(R.id.number_textview) as TextView
    private val openingHoursView: TextView =
        view?.findViewById(R.id.opening_hours_textview) as TextView
    private val remainTimeView: TextView = view?.findViewById(R.id.remain_time_textview) as TextView
    private val priceView: TextView = view?.findViewById(R.id.price_textview) as TextView
    private val overgroundView: TextView = view?.findViewById(R.id.overground_textview) as TextView
    private val undergroundView: TextView = view?.findViewById(R.id.underground_textview) as TextView
    private val solidView: TextView = view?.findViewById(R.id.solid_textview) as TextView

    fun bind(parkOwnModel: ParkOwnModel) {
      numberView.text = parkOwnModel.name
      // A parkCloseType of "1" shows the full-time label instead of closeTime and clears
      // remainTimeView.
      openingHoursView.text =
          if (parkOwnModel.parkCloseType == "1") "全时" else parkOwnModel.closeTime
      priceView.text = parkOwnModel.currentPrice ?: parkOwnModel.originalPrice
      if (parkOwnModel.parkCloseType != "1") {
        // remainTime is divided by 1000, 60 and 60 to get hours, e.g. 7,200,000 gives 2.
        remainTimeView.text = "距关闭：${parkOwnModel.remainTime / 1000 / 60 / 60}小时"
      } else {
        remainTimeView.text = ""
      }
      // All three type labels are hidden first because this holder is reused across rows; without
      // the reset a recycled row would keep the labels of the park it showed before.
      overgroundView.visibility = View.GONE
      undergroundView.visibility = View.GONE
      solidView.visibility = View.GONE
      // parkType is a comma-separated list of codes: "1,3" shows the overground and solid labels,
      // and any other code maps to null and is skipped.
      if (parkOwnModel.parkType != "") {
        parkOwnModel.parkType.split(",").forEach {
          when (it) {
            "1" -> overgroundView
            "2" -> undergroundView
            "3" -> solidView
            else -> null
          }?.visibility = View.VISIBLE
        }
      }
    }
  }

  private class ViewHolderParkUnavailable(view: View?) {
    private val numberView: TextView = view?.findViewById(R.id.number_textview) as TextView
    private val openingHoursView: TextView =
        view?.findViewById(R.id.opening_hours_textview) as TextView
    private val remainTimeView: TextView = view?.findViewById(R.id.remain_time_textview) as TextView
    private val priceView: TextView = view?.findViewById(R.id.price_textview) as TextView
    private val overgroundView: TextView = view?.findViewById(R.id.overground_textview) as TextView
    private val undergroundView: TextView = view?.findViewById(R.id.underground_textview) as TextView
    private val solidView: TextView = view?.findViewById(R.id.solid_textview) as TextView

    /**
     * Binds exactly like ViewHolderParkAvailable, field for field; only the layout inflated for
     * type 5 differs.
     */
    fun bind(parkOwnModel: ParkOwnModel) {
      numberView.text = parkOwnModel.name
      openingHoursView.text =
          if (parkOwnModel.parkCloseType == "1") "全时" else parkOwnModel.closeTime
      priceView.text = parkOwnModel.currentPrice ?: parkOwnModel.originalPrice
      if (parkOwnModel.parkCloseType != "1") {
        remainTimeView.text = "距关闭：${parkOwnModel.remainTime / 1000 / 60 / 60}小时"
      } else {
        remainTimeView.text = ""
      }
      // Same reset as in the available holder, needed because unavailable rows are recycled among
      // themselves.
      overgroundView.visibility = View.GONE
      undergroundView.visibility = View.GONE
      solidView.visibility = View.GONE
      if (parkOwnModel.parkType != "") {
        parkOwnModel.parkType.split(",").forEach {
          when (it) {
            "1" -> overgroundView
            "2" -> undergroundView
            "3" -> solidView
            else -> null
          }?.visibility = View.VISIBLE
        }
      }
    }
  }
}
