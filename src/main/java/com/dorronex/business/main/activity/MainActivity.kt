/*
 * Runs the main map screen. It places a map view, queries parking areas around the map centre, and
 * switches between three page states that decide what clicks, the back key and map moves do. When
 * a user is logged in, most reloads first call refreshOrderStatus, so a running order can swap in
 * an order fragment and stop the park query from running at all. Each park query is joined with a
 * timer through refreshPending, and markers and the centre label change only after both finish.
 * Coordinates are stored as Pair(longitude, latitude), so calls that take (lat, lng) pass second
 * before first.
 */
package com.dorronex.business.main.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.joooonho.SelectableRoundedImageView
import com.dorronex.R
import com.dorronex.R.id as ViewIds
import com.dorronex.business.account.AccountLoginActivity
import com.dorronex.business.account.model.User
import com.dorronex.business.account.model.UserTokenModel
import com.dorronex.business.journey.JourneyActivity
import com.dorronex.business.main.abnormalorder.OrderAbnormalFragment
import com.dorronex.business.main.abnormalorder.OrderBookingFragment
import com.dorronex.business.main.abnormalorder.OrderLeaveFragment
import com.dorronex.business.main.abnormalorder.OrderParkFragment
import com.dorronex.business.main.adapter.ParkOtherDetailAdapter
import com.dorronex.business.main.adapter.ParkOwnDetailAdapter
import com.dorronex.business.main.adapter.ParkRecommendAdapter
import com.dorronex.business.main.adapter.SliderMenuAdapter
import com.dorronex.business.main.model.CommentInfo
import com.dorronex.business.main.model.ParkInfo
import com.dorronex.business.main.model.ParkOtherInformationModel
import com.dorronex.business.main.model.ParkOwnInformationModel
import com.dorronex.business.main.model.ParkOwnModel
import com.dorronex.business.main.model.ParkRecommendedInfo
import com.dorronex.business.main.model.SliderMenuItem
import com.dorronex.business.main.model.UserStatusModel
import com.dorronex.business.main.view.MainHorizontalScrollView
import com.dorronex.business.main.view.ParkDetailListView
import com.dorronex.business.main.view.ParkDetailView
import com.dorronex.business.main.view.ParkFilterView
import com.dorronex.business.main.view.ParkRecommendSortTypeView
import com.dorronex.business.main.view.ParkRecommendView
import com.dorronex.business.main.view.SlideMenuView
import com.dorronex.business.user.CarManagerActivity
import com.dorronex.business.user.CarManagerAddActivity
import com.dorronex.business.user.CouponActivity
import com.dorronex.business.user.DepositRechargeActivity
import com.dorronex.business.user.IdentifyActivity
import com.dorronex.business.user.UserCenterActivity
import com.dorronex.business.user.WalletActivity
import com.dorronex.config.BaseActivity
import com.dorronex.config.BaseApplication
import com.dorronex.map.LocationCallback
import com.dorronex.map.MapEventListener
import com.dorronex.map.MapLocationManager
import com.dorronex.map.MapManager
import com.dorronex.map.NavigationHelper
import com.dorronex.network.HttpClient
import com.dorronex.network.ResponseCallback
import com.dorronex.util.CommonUtils
import com.dorronex.util.DisplayHelper
import com.dorronex.util.OrientationSensor
import com.dorronex.util.TimerUtil
import com.dorronex.webview.WebViewActivity
import com.dorronex.widget.dialog.ParkRecommendDialog
import java.io.File
import java.io.FileOutputStream

class MainActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemClickListener, ParkOtherDetailAdapter.ParkOtherDetailListener, ParkOwnDetailAdapter.ParkOwnDetailListener, ParkRecommendAdapter.OnNavigateListener, OrderAbnormalFragment.Callback, OrderBookingFragment.CancelListener, OrderLeaveFragment.LeaveListener, MainHorizontalScrollView.PageScrollListener, ParkDetailView.ScrollLayoutListener, ParkRecommendSortTypeView.SortTypeListener, SlideMenuView.SlideMenuListener, LocationCallback, MapEventListener, TimerUtil.TimerCallback {
    /**
     * Lazily created by findCachedView. It maps a layout id to the view found for it, so repeated
     * lookups in click handlers and scroll callbacks skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null
    private lateinit var mapView: MapView
    /**
     * Selects which detail adapter and header image are active. It is read by the scroll-progress
     * callbacks, the navigation-image click, onItemClick and onResume, so it must be set before
     * the detail sheet is shown.
     */
    private var parkDetailType: ParkDetailView.ParkType = ParkDetailView.ParkType.OWN
    private val httpClient: HttpClient = HttpClient.getInstance()
    private lateinit var sliderMenuAdapter: SliderMenuAdapter
    private lateinit var parkOtherDetailAdapter: ParkOtherDetailAdapter
    private lateinit var parkOwnDetailAdapter: ParkOwnDetailAdapter
    private lateinit var parkRecommendAdapter: ParkRecommendAdapter
    private lateinit var currentSelectedParkOtherCoordinate: Pair<Double, Double>
    /**
     * Id of the park whose detail sheet is open. Booking, comment reloads in onResume and both
     * comment screens read it, so it stays valid only until another park is selected.
     */
    private var currentParkId: Long = 0
    /**
     * Filled only by a successful loadParkOwnInfo and indexed by onItemClick as position - 4. A
     * booking-row click before that load succeeds would reach an uninitialised lateinit.
     */
    private lateinit var currentParkOwnModels: Array<ParkOwnModel>
    /**
     * Time of the last back press that showed the exit toast. onKeyDown compares it against a 2000
     * ms window.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Stored as (longitude, latitude). It stays (0.0, 0.0) until the first onLocation, so
     * distances and routes computed before a fix start from that point.
     */
    private var userLocation = Pair(0.0, 0.0)
    /**
     * Centre for park queries, also stored as (longitude, latitude). It is set by onLocation, by
     * onPointChanged only in UNRECOMMEND, and by a search result.
     */
    private var mapCenter = Pair(0.0, 0.0)
    private var pageState: PageState = PageState.UNRECOMMEND
    /**
     * Sent as "searchTag" with every park query. type_all sets it to 0 and type_single sets it to
     * 1.
     */
    private var searchTag = 0
    /**
     * Holds one of the five strings assigned in selectRecommendTag. It starts as "eat" to match
     * the tag view preselected in initViews.
     */
    private var recommendTag = "eat"
    /**
     * Set only when recommendations start from the nearby button or a search result.
     * selectRecommendTag reloads around it, so a tag must not be picked before one of those has
     * run.
     */
    private lateinit var recommendBasedOnCoordinate: Pair<Double, Double>
    /**
     * True while an order fragment is shown. isInterceptEnabled reads it to block search and the
     * type_all filter.
     */
    private var orderInProgress = false
    /**
     * Last successful query result, read by finishRefresh. An error leaves it unchanged, so a
     * failed refresh redraws the previous result if one exists.
     */
    private var parkInfo: ParkInfo? = null
    /**
     * Join flag between the park query and the timer. Whichever arrives first sets it, and the
     * second calls finishRefresh, which clears it again.
     */
    private var refreshPending = false
    private var refreshAnimator: ObjectAnimator? = null

    /**
     * Returns false while an order runs. The also block shows the toast as a side effect before
     * the value is negated, so a caller that returns on false still leaves the user a message.
     */
    override fun isInterceptEnabled(): Boolean = !orderInProgress.also {
        val prompt = "存在进行中订单"
        if (orderInProgress) {
            Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Copies the fix into both userLocation and mapCenter in (lng, lat) order and zooms the map.
     * For a logged-in user, the park query runs only through onCleared, which means only when the
     * status is one that clears order fragments.
     */
    override fun onLocation(lat: Double, lng: Double) {
        val pair = Pair(lng, lat)
        userLocation = pair
        mapCenter = pair
        mapView.map.setMapStatus(MapStatusUpdateFactory.zoomTo(17.5f))
        if (UserTokenModel.isLogin()) {
            refreshOrderStatus(onCleared = { loadParkInfo(lat, lng, searchTag) }, onStatus = null)
        } else {
            loadParkInfo(lat, lng, searchTag)
        }
    }

    /**
     * The four order fragments are created once in onCreate. refreshOrderStatus reuses the same
     * instances each time it adds or replaces the container content.
     */
    private lateinit var orderParkingFragment: OrderParkFragment

    private lateinit var orderBookingFragment: OrderBookingFragment

    private lateinit var orderConfirmFragment: OrderLeaveFragment

    private lateinit var orderAbnormalFragment: OrderAbnormalFragment

    /**
     * Tag view that currently carries the selected style. initViews seeds it with the eat tag so
     * the first click has something to restyle.
     */
    private lateinit var lastSelectedTagTextView: TextView

    /**
     * Must match the check in onActivityResult, which reads the search coordinates only for this
     * request code.
     */
    private val searchRequestCode = 1000

    private val locationPermissionRequestCode = 1

    /**
     * Order matters: updateUserUi writes subtitles by index 0 to 4, and the slider branch of
     * onItemClick opens screens by the same positions.
     */
    private val sliderMenuItems: List<SliderMenuItem> = listOf(
        SliderMenuItem(R.mipmap.slider_menu_wallet, "钱包", ""),
        SliderMenuItem(R.mipmap.slider_menu_earnings, "收益", ""),
        SliderMenuItem(R.mipmap.slider_menu_journey, "行程", ""),
        SliderMenuItem(R.mipmap.slider_menu_coupon, "优惠", ""),
        SliderMenuItem(R.mipmap.slider_menu_feedback, "反馈", "")
    )

    /**
     * Clicking the tag that is already selected only reapplies the selected style and skips the
     * reload. Any other tag restyles both views, maps the clicked view to its tag string, and
     * reloads recommendations around recommendBasedOnCoordinate.
     */
    private fun selectRecommendTag(view: TextView) {
        if (view == lastSelectedTagTextView) {
            view.setBackgroundResource(R.drawable.park_recommend_tag_textview_selected_shape)
            view.setTextColor(Color.WHITE)
            return
        }

        lastSelectedTagTextView.setBackgroundResource(R.drawable.park_recommend_tag_textview_shape)
        lastSelectedTagTextView.setTextColor(ContextCompat.getColor(this, R.color.color_ff7777))
        view.setBackgroundResource(R.drawable.park_recommend_tag_textview_selected_shape)
        view.setTextColor(Color.WHITE)

        // Matches by view identity against cached views. A view outside these five leaves
        // recommendTag unchanged, but the reload below still runs.
        when (view) {
            findCachedView(ViewIds.park_recommend_tag_eat_textview) -> recommendTag = "eat"
            findCachedView(ViewIds.park_recommend_tag_movie_textview) -> recommendTag = "movie"
            findCachedView(ViewIds.park_recommend_tag_relax_textview) -> recommendTag = "relax"
            findCachedView(ViewIds.park_recommend_tag_business_textview) -> recommendTag = "business"
            findCachedView(ViewIds.park_recommend_tag_longtime_textview) -> recommendTag = "longtime"
        }

        loadRecommendedParks(recommendBasedOnCoordinate, recommendTag)
        lastSelectedTagTextView = view
    }

    /**
     * UNRECOMMEND is the plain map, where map moves trigger park queries and the avatar opens the
     * menu. RECOMMENDED shows the recommendation list. PARKDETAIL marks a detail sheet opened over
     * that list, which back returns to RECOMMENDED.
     */
    enum class PageState {
        UNRECOMMEND, RECOMMENDED, PARKDETAIL
    }

    /**
     * Map moves are ignored outside UNRECOMMEND, so panning while recommendations or a detail
     * sheet are shown does not replace them with park markers.
     */
    override fun onPointChanged(lat: Double, lng: Double) {
        if (pageState != PageState.UNRECOMMEND) {
            return
        }

        mapCenter = Pair(lng, lat)
        if (UserTokenModel.isLogin()) {
            refreshOrderStatus(onCleared = { loadParkInfo(lat, lng, searchTag) }, onStatus = null)
        } else {
            loadParkInfo(lat, lng, searchTag)
        }
    }

    /**
     * The user is fetched again before the status check. The status request is then made with the
     * freshly stored User.instance, and the park query runs only if the status clears order
     * fragments.
     */
    override fun onCancelSuccess() {
        fetchUser {
            refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
        }
    }

    /**
     * Called by the leave fragment. It rechecks the status so the order fragment is removed and
     * parks reload once the order has ended.
     */
    override fun onFinished() {
        refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
    }

    /**
     * Upward scrolling marks the other-park adapter as expanded; any other direction collapses it.
     */
    override fun onScrollDirectionChanged(direction: ParkDetailView.ScrollDirection) {
        parkOtherDetailAdapter.setExpanded(direction == ParkDetailView.ScrollDirection.UP)
    }

    /**
     * Scales a black overlay up to alpha 76 (0.3 × 255, truncated). For example, progress 0.5
     * gives (76.5 × 0.5).toInt() = 38.
     */
    override fun onScrollProgress(progress: Float) {
        (findCachedView(ViewIds.park_filter_view) as ParkFilterView).setBackgroundColor(Color.argb((76.5 * progress).toInt(), 0, 0, 0))
    }

    /**
     * Cross-fades the detail navigation bar in and the main bar out as the sheet grows. At
     * progress 0 the detail bar becomes GONE so it no longer takes touches.
     */
    override fun onLargeProgress(progress: Float) {
        findCachedView(ViewIds.park_detail_navigation_view).alpha = progress
        findCachedView(ViewIds.main_navigation_view).alpha = 1 - progress

        findCachedView(ViewIds.navigation_imageview).alpha = 1 - progress

        if (parkDetailType == ParkDetailView.ParkType.OWN) {
            findCachedView(ViewIds.park_own_image_view).alpha = 1 - progress
        } else {
            findCachedView(ViewIds.navigation_imageview).alpha = 1 - progress
        }

        findCachedView(ViewIds.park_detail_navigation_view).visibility = if (progress > 0) VISIBLE else GONE
    }

    /**
     * In the smaller range, only the header image fades. The detail bar is forced fully
     * transparent and INVISIBLE, and the main bar fully opaque, whatever state the large range
     * left them in.
     */
    override fun onSmallProgress(progress: Float) {
        findCachedView(ViewIds.navigation_imageview).alpha = progress
        if (parkDetailType == ParkDetailView.ParkType.OWN) {
            findCachedView(ViewIds.park_own_image_view).alpha = progress
        } else {
            findCachedView(ViewIds.navigation_imageview).alpha = progress
        }

        findCachedView(ViewIds.park_detail_navigation_view).alpha = 0f
        findCachedView(ViewIds.main_navigation_view).alpha = 1f

        findCachedView(ViewIds.park_detail_navigation_view).visibility = INVISIBLE
    }

    /**
     * The adapter re-sorts its rows, and the list returns to the top so the first row of the new
     * order is visible.
     */
    override fun onSortTypeChanged(type: ParkRecommendSortTypeView.SortType) {
        parkRecommendAdapter.setSortType(type)
        (findCachedView(ViewIds.park_recommend_listview) as ListView).smoothScrollToPosition(0)
    }

    /**
     * Timer side of the refresh join. It has the same logic as the query callbacks in
     * loadParkInfo.
     */
    override fun onFinish() {
        if (!refreshPending) {
            refreshPending = true
        } else {
            finishRefresh()
        }
    }

    // Runs once both the park query and the timer have finished.
    private fun finishRefresh() {
        // Example: the timer finishes at 1000 ms and sets the flag; the response arrives at 1300
        // ms, sees the flag and lands here. If the response instead arrives at 400 ms, it sets the
        // flag and the timer finishes the join. Either way the spinner turns for at least the
        // timer span.
        refreshPending = false
        refreshAnimator?.end()

        // With no result yet, the flag is already cleared and the spinner stopped, but markers and
        // the centre label stay as they were.
        val info = parkInfo ?: return
        MapManager.showParks(info)
        updateMapCenterLabel(info.count, info.minimumDistance)
    }

    override fun onTick(ms: Long) {
    }

    /**
     * Wires every click listener and builds the MapView in code rather than from the layout.
     * mapView has to exist before onCreate starts location updates on mapView.map.
     */
    fun initViews() {
        findCachedView(ViewIds.navigation_back_imageview).setOnClickListener(this)
        findCachedView(ViewIds.park_detail_navigation_view).alpha = 0f
        findCachedView(ViewIds.park_detail_navigation_view).visibility = INVISIBLE
        val userImageView = findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView
        userImageView.setOnClickListener(this)
        val giftImageView = findCachedView(ViewIds.main_navigation_gift_imageview) as ImageView
        giftImageView.setOnClickListener(this)
        findCachedView(ViewIds.main_navigation_view).visibility = VISIBLE

        // Compass, scale bar, zoom buttons, overlook and rotate gestures are all turned off,
        // leaving pan and pinch zoom.
        val options = BaiduMapOptions().apply {
            compassEnabled(false)
            scaleControlEnabled(false)
            zoomControlsEnabled(false)
            overlookingGesturesEnabled(false)
            rotateGesturesEnabled(false)
        }

        mapView = MapView(this, options)
        val mapFrameLayout = findCachedView(ViewIds.mapViewFrameLayout) as FrameLayout
        mapFrameLayout.addView(mapView)
        // Turns on the custom style whose path copyMapStyleFromAssets set earlier in onCreate.
        MapView.setMapCustomEnable(true)
        findCachedView(ViewIds.slide_menu_background_view).setOnClickListener(this)
        (findCachedView(ViewIds.slide_menu_view)as SlideMenuView).setListener(this)
        (findCachedView(ViewIds.slide_menu_view)as SlideMenuView).bringToFront()
        (findCachedView(ViewIds.slide_menu_listview)as ListView).setOnItemClickListener(this)
        (findCachedView(ViewIds.slidermenu_recommend_imageview)as ImageView).setOnClickListener(this)
        (findCachedView(ViewIds.navigation_imageview)as ImageView).setOnClickListener(this)
        // Both detail adapters take this activity as context and listener. They are swapped into
        // the same list depending on park type.
        parkOtherDetailAdapter = ParkOtherDetailAdapter(this, this)

        parkOwnDetailAdapter = ParkOwnDetailAdapter(this, this)

        (findCachedView(ViewIds.park_detail_listview)as ParkDetailListView).setOnItemClickListener(this)
        (findCachedView(ViewIds.park_detail_view)as ParkDetailView).hideImmediately()
        (findCachedView(ViewIds.park_detail_view)as ParkDetailView).setScrollLayoutListener(this)
        (findCachedView(ViewIds.park_recommend_view)as ParkRecommendView).hideImmediately()

        // Starts empty; loadRecommendedParks fills it with setData after each successful request.
        parkRecommendAdapter = ParkRecommendAdapter(emptyArray(), this, this)
        val recommendListView = findCachedView(ViewIds.park_recommend_listview) as ListView
        recommendListView.adapter = parkRecommendAdapter
        recommendListView.setOnItemClickListener(this)

        // The help image is looked up through the recommend view's own findCachedView, not the
        // activity cache. onClick repeats that lookup to match it.
        val helpImageView = (findCachedView(ViewIds.park_recommend_view) as ParkRecommendView).findCachedView(ViewIds.park_recommend_help_imageview) as ImageView
        helpImageView.setOnClickListener(this)

        // Preselects the eat tag to agree with the initial recommendTag value.
        lastSelectedTagTextView = findCachedView(ViewIds.park_recommend_tag_eat_textview) as TextView
        findCachedView(ViewIds.park_recommend_tag_eat_textview).setOnClickListener(this)
        findCachedView(ViewIds.park_recommend_tag_movie_textview).setOnClickListener(this)
        findCachedView(ViewIds.park_recommend_tag_relax_textview).setOnClickListener(this)
        findCachedView(ViewIds.park_recommend_tag_business_textview).setOnClickListener(this)
        findCachedView(ViewIds.park_recommend_tag_longtime_textview).setOnClickListener(this)
        (findCachedView(ViewIds.park_recommend_sort_type_view)as ParkRecommendSortTypeView).listener = this
        (findCachedView(ViewIds.main_horizontal_scrollview )as MainHorizontalScrollView).setListener(this)
        findCachedView(ViewIds.type_all).setOnClickListener(this)
        findCachedView(ViewIds.type_single).setOnClickListener(this)
        findCachedView(ViewIds.recommend_nearby_view).setOnClickListener(this)
        findCachedView(ViewIds.park_search_view).setOnClickListener(this)
        findCachedView(ViewIds.refresh_view).setOnClickListener(this)
        findCachedView(ViewIds.location_view).setOnClickListener(this)
    }

    /**
     * Must run before any fetchUser completes, because updateUserUi calls setData on this lateinit
     * adapter.
     */
    fun initSliderMenu() {
        sliderMenuAdapter = SliderMenuAdapter(sliderMenuItems, this)
        val menuListView = findCachedView(ViewIds.slide_menu_listview) as ListView
        menuListView.adapter = sliderMenuAdapter
    }

    /**
     * Starts a spinner and a timer, then posts a query covering the visible map span. The spinner
     * stops and markers are redrawn only when both the timer and the response have arrived; see
     * finishRefresh.
     */
    fun loadParkInfo(lat: Double, lng: Double, tag: Int) {
        // Ends the previous spinner before replacing the reference. Otherwise the old infinite
        // animator could no longer be reached to stop it.
        if (refreshAnimator?.isRunning == true) {
            refreshAnimator?.end()
        }

        // One full turn every 500 ms, repeated without end until finishRefresh or the next call
        // here ends it.
        refreshAnimator = ObjectAnimator.ofFloat(findCachedView(ViewIds.refresh_image) as ImageView, "Rotation", 0f, 360f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }
        refreshAnimator?.start()

        // The timer's `onFinish` callback is the other party in the refresh join.
        TimerUtil.companion.startTimer(1000, 500)
        TimerUtil.setCallback(this)

        // Span values go out as latitudeDiameter and longitudeDiameter, in that order, alongside
        // the current zoom level.
        val span = MapManager.getMapSpan()
        val params = hashMapOf(
            "centerLat" to lat,
            "centerLong" to lng,
            "latitudeDiameter" to span.first,
            "longitudeDiameter" to span.second,
            "mapLevel" to MapManager.getZoom(),
            "searchTag" to tag
        )

        httpClient.post("/neighbourhoods/query", params, object : ResponseCallback<ParkInfo>(ParkInfo::class.java) {
            // This is the query side of the join with `onFinish`. The result is stored first, so
            // that `finishRefresh` can read it whether the query or the timer arrives second.
            override fun onSuccess(model: ParkInfo?, requestType: Int) {
                parkInfo = model
                if (!refreshPending) {
                    refreshPending = true
                } else {
                    finishRefresh()
                }
            }

            // A failed query still counts as one side of the join, so the spinner stops.
            // finishRefresh then redraws whatever parkInfo held before.
            override fun onError(errorMsg: String) {
                if (!refreshPending) {
                    refreshPending = true
                } else {
                    finishRefresh()
                }
            }
        })
    }

    /**
     * With parks in view, it shows the count; counts above 9 show "9+". With none, it shows the
     * distance to the nearest park, divided by 1000 and given one decimal before the km suffix.
     * For example, 1234 becomes "1.2".
     */
    fun updateMapCenterLabel(count: Int, distance: Int) {
        if (count > 0) {
            val parkCountTextView = findCachedView(ViewIds.park_count_textview) as TextView
            parkCountTextView.visibility = VISIBLE
            val distanceTextView = findCachedView(ViewIds.distance_textview) as TextView
            distanceTextView.visibility = GONE
            val mapCenterImageView = findCachedView(ViewIds.map_center_imageview) as ImageView
            mapCenterImageView.setImageResource(R.mipmap.map_center)
            if (count > 9) {
                parkCountTextView.text = "9+"
            } else {
                parkCountTextView.text = "" + count
            }
            return
        }

        val distanceTextView = findCachedView(ViewIds.distance_textview) as TextView
        distanceTextView.visibility = VISIBLE
        val parkCountTextView = findCachedView(ViewIds.park_count_textview) as TextView
        parkCountTextView.visibility = GONE
        val mapCenterImageView = findCachedView(ViewIds.map_center_imageview) as ImageView
        mapCenterImageView.setImageResource(R.mipmap.map_center_distance)

        val formattedDistance = String.format("%.1f", distance.toFloat() / 1000)
        distanceTextView.text = "最近停车场：${formattedDistance}km"
    }

    /**
     * Called for a map marker selection, since onCreate registers this activity as MapManager's
     * selection listener. Kind 1 loads an own-park detail in the MIDDLE sheet and leaves pageState
     * unchanged. Other kinds load details and the first comment page; the sheet opens SMALL from
     * the plain map, or MIDDLE and switching to PARKDETAIL from the recommendation list.
     */
    override fun onRouteResult(parkId: Long, coordinate: Pair<Double, Double>, kind: Int) {
        currentParkId = parkId
        currentSelectedParkOtherCoordinate = coordinate
        val parkDetailView: ParkDetailView
        when (kind) {
            1 -> {
                parkDetailType = ParkDetailView.ParkType.OWN
                val detailListView = findCachedView(ViewIds.park_detail_listview) as ParkDetailListView
                detailListView.adapter = parkOwnDetailAdapter

                loadParkOwnInfo(currentParkId)

                parkDetailView = findCachedView(ViewIds.park_detail_view) as ParkDetailView
                parkDetailView.setParkType(ParkDetailView.ParkType.OWN)
                parkDetailView.setSheetState(ParkDetailView.SheetState.MIDDLE)
            }
            else -> {
                parkDetailType = ParkDetailView.ParkType.OTHER
                val detailListView = findCachedView(ViewIds.park_detail_listview) as ParkDetailListView
                detailListView.adapter = parkOtherDetailAdapter

                // Details and comments are requested independently. Each callback fills its own
                // part of the same adapter, in either order.
                loadParkOtherInfo(currentParkId)

                loadComments(currentParkId, 1)

                parkDetailView = findCachedView(ViewIds.park_detail_view) as ParkDetailView
                parkDetailView.setParkType(ParkDetailView.ParkType.OTHER)
                if (pageState != PageState.RECOMMENDED) {
                    parkDetailView.setSheetState(ParkDetailView.SheetState.SMALL)
                } else {
                    pageState = PageState.PARKDETAIL
                    parkDetailView.setSheetState(ParkDetailView.SheetState.MIDDLE)
                }
            }
        }
    }

    /**
     * A null model on success changes nothing. The adapter is assigned again here because the
     * recommendation-list path in onItemClick does not set it before loading.
     */
    fun loadParkOtherInfo(id: Long) {
        val url = "/parkingArea/" + id
        // The header switches from the own-park image to the circular navigation icon, whose click
        // starts route planning to currentSelectedParkOtherCoordinate.
        httpClient.get(url, object : ResponseCallback<ParkOtherInformationModel>(ParkOtherInformationModel::class.java) {
            override fun onSuccess(model: ParkOtherInformationModel?, requestType: Int) {
                if (model != null) {
                    findCachedView(ViewIds.park_own_image_view).visibility = GONE
                    val imageView = findCachedView(ViewIds.navigation_imageview) as ImageView
                    imageView.visibility = VISIBLE
                    imageView.setImageResource(R.mipmap.navigation_circle)
                    (findCachedView(ViewIds.navigation_title_textview) as TextView).text = model.name
                    val detailListView = findCachedView(ViewIds.park_detail_listview) as ParkDetailListView
                    detailListView.adapter = parkOtherDetailAdapter
                    parkOtherDetailAdapter.setParkInfo(model)
                }
            }

            override fun onError(errorMsg: String) {
                Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The request sends coordinate.first as longitude and coordinate.second as latitude. On
     * success it draws recommended markers, resets the list to the top, fills it, and shows the
     * panel.
     */
    fun loadRecommendedParks(coordinate: Pair<Double, Double>, tag: String) {
        val params = hashMapOf(
            "parkTag" to tag,
            "centerLong" to coordinate.first,
            "centerLat" to coordinate.second
        )
        httpClient.post("/parkingArea/recommend", params, object : ResponseCallback<ParkRecommendedInfo>(ParkRecommendedInfo::class.java) {
            override fun onSuccess(model: ParkRecommendedInfo?, requestType: Int) {
                if (model != null) {
                    MapManager.showRecommended(model)
                    val listView = findCachedView(ViewIds.park_recommend_listview) as ListView
                    listView.smoothScrollToPosition(0)
                    parkRecommendAdapter.setData(model.parks)
                    val parkRecommendView = findCachedView(ViewIds.park_recommend_view) as ParkRecommendView
                    parkRecommendView.setState(ParkRecommendView.RecommendState.SHOW)
                }
            }

            override fun onError(errorMsg: String) {
                Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Keeps availableParks for booking-row clicks and fills the header image, using the default
     * image when none is given. The adapter is reassigned for the same reason as in
     * loadParkOtherInfo.
     */
    fun loadParkOwnInfo(id: Long) {
        val url = "/neighbourhood/" + id + "/parkPlaces"
        httpClient.get(url, object : ResponseCallback<ParkOwnInformationModel>(ParkOwnInformationModel::class.java) {
            override fun onSuccess(model: ParkOwnInformationModel?, requestType: Int) {
                if (model != null) {
                    currentParkOwnModels = model.availableParks
                    (findCachedView(ViewIds.navigation_imageview) as ImageView).visibility = GONE
                    (findCachedView(ViewIds.park_own_image_view) as RelativeLayout).visibility = VISIBLE
                    if (model.parkInformation.image != null) {
                        CommonUtils.loadImage(findCachedView(ViewIds.park_own_imageview) as ImageView, this@MainActivity, model.parkInformation.image)
                    } else {
                        (findCachedView(ViewIds.park_own_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.pakr_own_image_default)
                    }
                    (findCachedView(ViewIds.navigation_title_textview) as TextView).text = model.parkInformation.name

                    // Distance runs from userLocation to the entrance, passed as (longitude,
                    // latitude). It is written into the model before setInformation so the adapter
                    // can show it.
                    val distance = MapManager.formatDistance(userLocation, Pair(model.parkInformation.entranceCoordinate.entranceLongitude, model.parkInformation.entranceCoordinate.entranceLatitude))
                    model.parkInformation.distance = distance
                    val detailListView = findCachedView(ViewIds.park_detail_listview) as ParkDetailListView
                    detailListView.adapter = parkOwnDetailAdapter
                    parkOwnDetailAdapter.setInformation(model)
                }
            }

            override fun onError(errorMsg: String) {
                Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each branch compares the clicked view by identity with a cached view. Any view that matches
     * none does nothing.
     */
    override fun onClick(v: View?) {
        // The avatar image changes role with pageState. In UNRECOMMEND it opens the menu, or the
        // login screen when no one is logged in. In other states it acts as a back button, which
        // is why updateUserUi shows a back icon there.
        if (v == findCachedView(ViewIds.main_navigation_user_imageview)) {
            if (pageState == PageState.UNRECOMMEND) {
                if (UserTokenModel.isLogin()) {
                    (findCachedView(ViewIds.slide_menu_view) as SlideMenuView).showMenu()
                } else {
                    startActivity(Intent(this, AccountLoginActivity::class.java))
                }
                return
            }

            // From RECOMMENDED it goes back to the plain map. From PARKDETAIL it returns to the
            // list and hides the sheet.
            if (pageState == PageState.RECOMMENDED) {
                resetToMapCenter()
            } else {
                pageState = PageState.RECOMMENDED
                (findCachedView(ViewIds.park_recommend_view) as ParkRecommendView).setState(ParkRecommendView.RecommendState.SHOW)
                (findCachedView(ViewIds.park_detail_view) as ParkDetailView).setSheetState(ParkDetailView.SheetState.HIDE)
            }
        } else if (v == findCachedView(ViewIds.main_navigation_gift_imageview)) {
            // The invite page needs the logged-in user's phone number and invite code in its query
            // string, so the login screen opens instead when no one is logged in.
            if (!UserTokenModel.isLogin()) {
                startActivity(Intent(this, AccountLoginActivity::class.java))
                return
            }
            startActivity(Intent(this, WebViewActivity::class.java).apply {
                putExtra("url", "/share/index.html?phone=${User.instance.phoneNumber}&code=${User.instance.inviteCode}")
                putExtra("title", "")
            })
        } else if (v == findCachedView(ViewIds.slidermenu_recommend_imageview)) {
            startActivity(Intent(this, WebViewActivity::class.java).apply {
                putExtra("url", "/share/index.html?phone=${User.instance.phoneNumber}&code=${User.instance.inviteCode}")
                putExtra("title", "")
            })
        } else if (v == findCachedView(ViewIds.slide_menu_background_view)) {
            (findCachedView(ViewIds.slide_menu_view) as SlideMenuView).hideMenu()
        } else if (v == findCachedView(ViewIds.navigation_back_imageview)) {
            // Only PARKDETAIL steps back to the list. In other states the sheet just hides, and
            // the map selection is cleared in every case.
            if (pageState == PageState.PARKDETAIL) {
                pageState = PageState.RECOMMENDED
                (findCachedView(ViewIds.park_recommend_view) as ParkRecommendView).setState(ParkRecommendView.RecommendState.SHOW)
            }
            MapManager.clearSelection()
            (findCachedView(ViewIds.park_detail_view) as ParkDetailView).setSheetState(ParkDetailView.SheetState.HIDE)
        } else if (v == findCachedView(ViewIds.navigation_imageview)) {
            // Route planning is offered only for other parks; for own parks this image is hidden
            // by loadParkOwnInfo.
            if (parkDetailType == ParkDetailView.ParkType.OTHER) {
                planCoordinate(currentSelectedParkOtherCoordinate)
            }
        } else if (v == findCachedView(ViewIds.park_search_view)) {
            // While an order runs, search does not open and the intercept toast is shown instead.
            if (!isInterceptEnabled()) {
                return
            }
            startActivityForResult(Intent(this, SearchActivity::class.java), searchRequestCode)
        } else if (v == findCachedView(ViewIds.refresh_view)) {
            if (UserTokenModel.isLogin()) {
                refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
            } else {
                loadParkInfo(mapCenter.second, mapCenter.first, searchTag)
            }
        } else if (v == findCachedView(ViewIds.location_view)) {
            // The map moves to the user's position, and the query is centred there rather than on
            // mapCenter.
            MapManager.updateMapStatus(userLocation, null, null)
            if (UserTokenModel.isLogin()) {
                refreshOrderStatus(onCleared = { loadParkInfo(userLocation.second, userLocation.first, searchTag) }, onStatus = null)
            } else {
                loadParkInfo(userLocation.second, userLocation.first, searchTag)
            }
        } else if (v == findCachedView(ViewIds.type_all)) {
            // Same order guard as search. The filter, the scroll position and the reload are all
            // skipped when an order runs.
            if (!isInterceptEnabled()) {
                return
            }

            // Every later query carries this tag until type_single changes it.
            searchTag = 0
            (findCachedView(ViewIds.main_horizontal_scrollview) as MainHorizontalScrollView).snapToStart()

            if (UserTokenModel.isLogin()) {
                refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
            } else {
                loadParkInfo(mapCenter.second, mapCenter.first, searchTag)
            }
        } else if (v == findCachedView(ViewIds.type_single)) {
            searchTag = 1
            (findCachedView(ViewIds.main_horizontal_scrollview) as MainHorizontalScrollView).snapToStart()

            if (UserTokenModel.isLogin()) {
                refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
            } else {
                loadParkInfo(mapCenter.second, mapCenter.first, searchTag)
            }
        } else if (v == findCachedView(ViewIds.recommend_nearby_view)) {
            // Places the map anchor at the middle of the area above a 456 dp panel. For example, a
            // 1920 px screen at 3x density gives (1920 − 1368) / 2 = 276 px.
            pageState = PageState.RECOMMENDED

            findCachedView(ViewIds.map_center_view).visibility = GONE
            MapManager.addRecommendBaseMarker(userLocation)

            val display = DisplayHelper.getInstance(this)
            val centerX = display.screenWidth / 2
            val centerY = (display.screenHeight - display.dpToPx(456)) / 2
            MapManager.updateMapStatus(userLocation, Pair(centerX, centerY), 17.5f)

            (findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.main_navigation_back)
            loadRecommendedParks(userLocation, recommendTag)

            // Stored for selectRecommendTag. The load above already received userLocation
            // directly.
            recommendBasedOnCoordinate = userLocation
        } else if (v == findCachedView(ViewIds.park_recommend_tag_eat_textview) ||
                   v == findCachedView(ViewIds.park_recommend_tag_movie_textview) ||
                   v == findCachedView(ViewIds.park_recommend_tag_relax_textview) ||
                   v == findCachedView(ViewIds.park_recommend_tag_business_textview) ||
                   v == findCachedView(ViewIds.park_recommend_tag_longtime_textview)) {
            selectRecommendTag(v as TextView)
        } else if (v == (findCachedView(ViewIds.park_recommend_view) as ParkRecommendView).findCachedView(ViewIds.park_recommend_help_imageview)) {
            ParkRecommendDialog(this, R.style.Dialog).show()
        }
    }

    /**
     * Behaves in two modes. With onStatus given, it only gates that action: statuses "00" and "01"
     * run it, "11", "12" and "14" open the matching account screen, and anything else does
     * nothing. Without onStatus, it syncs the order fragment with the server status, and only
     * statuses that clear the fragments run onCleared.
     */
    fun refreshOrderStatus(onCleared: (() -> Unit)?, onStatus: (() -> Unit)?) {
        val userId = User.instance.id
        httpClient.get("/user/$userId/status", object : ResponseCallback<UserStatusModel>(UserStatusModel::class.java) {
            override fun onSuccess(model: UserStatusModel?, requestType: Int) {
                if (model != null) {
                    // onStatus only runs when the account is ready; otherwise the missing step is opened.
                    if (onStatus != null) {
                        when (model.status) {
                            "00", "01" -> {
                            }
                            "11" -> {
                                startActivity(Intent(this@MainActivity, DepositRechargeActivity::class.java))
                                return
                            }
                            "12" -> {
                                startActivity(Intent(this@MainActivity, CarManagerAddActivity::class.java))
                                return
                            }
                            "14" -> {
                                startActivity(Intent(this@MainActivity, IdentifyActivity::class.java))
                                return
                            }
                            else -> return
                        }

                        // Returns straight after the action, so the fragment sync below never runs
                        // in this mode.
                        onStatus.invoke()
                        return
                    }

                    // Statuses with a running order show the matching order fragment.
                    when (model.status) {
                        "00", "01", "11", "12", "14" -> {
                            // Clears the order flag and removes each attached fragment, one
                            // transaction per fragment, before running onCleared. A status missing
                            // from every branch leaves fragments, the flag and onCleared
                            // untouched.
                            orderInProgress = false
                            for (fragment in supportFragmentManager.fragments) {
                                supportFragmentManager.beginTransaction().remove(fragment).commit()
                            }

                            onCleared?.invoke()
                        }
                        "21" -> {
                            // Markers are cleared before the fragment is shown. The transaction
                            // replaces whatever fragment occupies the container, or adds one when
                            // none is attached. The three branches below follow the same pattern
                            // with other fragments.
                            orderInProgress = true
                            MapManager.clearAllMarkers()
                            if (supportFragmentManager.fragments.size >= 1) {
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.fragment_order_container, orderBookingFragment, "OrderBookingFragment")
                                    .commit()
                            } else {
                                supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_order_container, orderBookingFragment, "OrderBookingFragment")
                                    .commit()
                            }
                        }
                        "22", "23" -> {
                            orderInProgress = true
                            MapManager.clearAllMarkers()
                            if (supportFragmentManager.fragments.size >= 1) {
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.fragment_order_container, orderParkingFragment, "OrderParkingFragment")
                                    .commit()
                            } else {
                                supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_order_container, orderParkingFragment, "OrderParkingFragment")
                                    .commit()
                            }
                        }
                        "24", "25" -> {
                            orderInProgress = true
                            MapManager.clearAllMarkers()
                            if (supportFragmentManager.fragments.size >= 1) {
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.fragment_order_container, orderConfirmFragment, "OrderConfirmFragment")
                                    .commit()
                            } else {
                                supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_order_container, orderConfirmFragment, "OrderConfirmFragment")
                                    .commit()
                            }
                        }
                        "31", "32" -> {
                            orderInProgress = true
                            MapManager.clearAllMarkers()
                            if (supportFragmentManager.fragments.size >= 1) {
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.fragment_order_container, orderAbnormalFragment, "OrderAbnormalFragment")
                                    .commit()
                            } else {
                                supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_order_container, orderAbnormalFragment, "OrderAbnormalFragment")
                                    .commit()
                            }
                        }
                    }
                }
            }

            // On error neither callback runs, so a park query queued in onCleared is skipped.
            override fun onError(errorMsg: String) {
                Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Replaces User.instance and refreshes the avatar and menu before running success. On error,
     * or with a null body, nothing changes and success is not run.
     */
    fun fetchUser(success: (() -> Unit)?) {
        val id = UserTokenModel.accessId()
        httpClient.get("/user/$id", object : ResponseCallback<User>(User::class.java) {
            override fun onSuccess(user: User?, requestType: Int) {
                if (user != null) {
                    User.instance = user
                    updateUserUi(user)
                    success?.invoke()
                }
            }

            override fun onError(errorMsg: String) {
            }
        })
    }

    /**
     * The top avatar is drawn only in UNRECOMMEND; in other states it keeps the back icon. A
     * default avatar is detected by the path substring, and a bundled image is used instead of
     * loading it.
     */
    fun updateUserUi(user: User) {
        val userImageView = findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView
        if (pageState == PageState.UNRECOMMEND) {
            if (!user.avatar.contains("/images/user/default.jpg")) {
                CommonUtils.loadImage(userImageView, this, user.avatar)
            } else {
                userImageView.setImageResource(R.mipmap.user_default)
            }
        } else {
            userImageView.setImageResource(R.mipmap.main_navigation_back)
        }

        // Only indexes 0, 1 and 3 get subtitles: balance and earnings with one decimal plus a
        // currency suffix (12.34 becomes "12.3元"), and the coupon count with a unit suffix. Items
        // 2 and 4 keep their empty subtitles.
        sliderMenuItems.forEachIndexed { index, item ->
            when (index) {
                0 -> item.subtitle = String.format("%.1f元", user.balance)
                1 -> item.subtitle = String.format("%.1f元", user.earnings)
                2 -> { }
                3 -> item.subtitle = "${user.couponNumber}张"
                4 -> { }
            }
        }
        sliderMenuAdapter.setData(sliderMenuItems)
        if (user.avatar.contains("/images/user/default.jpg")) {
            (findCachedView(ViewIds.slidermenu_user_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.slidermenu_user_default)
        } else {
            CommonUtils.loadImage(findCachedView(ViewIds.slidermenu_user_imageview) as ImageView, this, user.avatar)
        }
        (findCachedView(ViewIds.slidermenu_user_nickname_textview) as TextView).text = if (user.nickname != null && user.nickname != "") user.nickname else "禾泊用户"
        (findCachedView(ViewIds.slidermenu_car_number_textview) as TextView).text = user.carNumber ?: "+ 请添加车牌"
    }

    /**
     * Returns to UNRECOMMEND and restores the title, centre marker and avatar. It removes the
     * recommendation overlay, hides the list and reloads parks around mapCenter. The anchor sits
     * at the middle below a 44 dp bar: a 1920 px screen at 3x gives (1920 − 132) / 2 = 894 px.
     */
    fun resetToMapCenter() {
        (findCachedView(ViewIds.main_navigation_title_textview) as TextView).text = "禾泊泊车"
        findCachedView(ViewIds.map_center_view).visibility = VISIBLE
        MapManager.clearRecommendOverlay()

        val display = DisplayHelper.getInstance(this)
        val centerX = display.screenWidth / 2
        val centerY = (display.screenHeight - display.dpToPx(44)) / 2
        MapManager.updateMapStatus(null, Pair(centerX, centerY), null)

        if (!UserTokenModel.isLogin() || User.instance.avatar.contains("/images/user/default.jpg")) {
            (findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.user_default)
        } else {
            CommonUtils.loadImage(findCachedView(ViewIds.main_navigation_user_imageview) as ImageView, this, User.instance.avatar)
        }

        pageState = PageState.UNRECOMMEND
        ((findCachedView(ViewIds.park_recommend_view)) as ParkRecommendView).setState(ParkRecommendView.RecommendState.HIDE)
        if (UserTokenModel.isLogin()) {
            refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
        } else {
            loadParkInfo(mapCenter.second, mapCenter.first, searchTag)
        }
    }

    /**
     * Routes always start at userLocation, which is (0.0, 0.0) before the first location fix.
     */
    private fun planCoordinate(coord: Pair<Double, Double>) {
        NavigationHelper.launcher.planRoute(userLocation, coord)
    }

    /**
     * Posts an empty body. On success it hides the sheet and, outside UNRECOMMEND, repeats
     * resetToMapCenter's view steps without its park query. It then syncs the order fragment with
     * onCleared unset, so no park query follows a booking even when the status clears fragments.
     */
    fun bookPark(parkId: Long) {
        val uid = User.instance.id
        httpClient.post("/user/$uid/parkPlace/$parkId/book", HashMap<String, Any>(), object : ResponseCallback<String>(String::class.java) {
            override fun onSuccess(result: String?, requestType: Int) {
                MapManager.clearAllMarkers()
                (findCachedView(ViewIds.park_detail_view) as ParkDetailView).setSheetState(ParkDetailView.SheetState.HIDE)

                if (pageState != PageState.UNRECOMMEND) {
                    pageState = PageState.UNRECOMMEND
                    (findCachedView(ViewIds.main_navigation_title_textview) as TextView).text = "禾泊泊车"

                    findCachedView(ViewIds.map_center_view).visibility = VISIBLE
                    MapManager.clearRecommendOverlay()

                    val display = DisplayHelper.getInstance(this@MainActivity)
                    val pixelX = display.screenWidth / 2
                    val pixelY = (display.screenHeight - display.dpToPx(44)) / 2
                    MapManager.updateMapStatus(null, Pair(pixelX, pixelY), null)

                    if (UserTokenModel.isLogin()) {
                        if (User.instance.avatar.contains("/images/user/default.jpg")) {
                            (findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.user_default)
                        } else {
                            CommonUtils.loadImage(findCachedView(ViewIds.main_navigation_user_imageview) as ImageView, this@MainActivity, User.instance.avatar)
                        }
                    } else {
                        (findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.user_default)
                    }

                    (findCachedView(ViewIds.park_recommend_view) as ParkRecommendView).setState(ParkRecommendView.RecommendState.HIDE)
                }

                refreshOrderStatus(onCleared = null, onStatus = null)
            }

            override fun onError(errorMsg: String) {
                Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Comments need a logged-in user. The screen receives currentParkId.
     */
    override fun openParkComments() {
        if (!UserTokenModel.isLogin()) {
            startActivity(Intent(this, AccountLoginActivity::class.java))
            return
        }
        startActivity(Intent(this, ParkCommentAndShareActivity::class.java).apply { putExtra("parkId", currentParkId) })
    }

    override fun onNavigate(coordinate: Pair<Double, Double>) {
        planCoordinate(coordinate)
    }

    /**
     * Reads the whole asset into a buffer sized from available(). It deletes any earlier copy in
     * filesDir, writes a new one, and points the map style at that path. It runs on every
     * onCreate, so the copy follows the bundled asset.
     */
    fun copyMapStyleFromAssets(path: String) {
        val stream = assets.open(path)
        val bytes = ByteArray(stream.available())
        stream.read(bytes)
        stream.close()
        val rootDir = filesDir.absolutePath
        val file = File("$rootDir/$path")
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        FileOutputStream(file).use { it.write(bytes) }
        MapView.setCustomMapStylePath("$rootDir/$path")
    }

    /**
     * Order matters: the SDK is initialised and the style path set before initViews constructs the
     * MapView. Location updates start only once mapView exists. The fragments are created before
     * onResume can call refreshOrderStatus, which reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SDKInitializer.initialize(BaseApplication.context)
        copyMapStyleFromAssets("bmk_custom_config.json")
        setContentView(R.layout.activity_main)
        initViews()
        initSliderMenu()
        MapLocationManager.control.setCallback(this)
        MapLocationManager.control.start(mapView.map)
        MapManager.selectionListener = this
        MapManager.bindMapView(mapView)
        NavigationHelper.launcher.initNavi(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), locationPermissionRequestCode)
        }
        orderBookingFragment = OrderBookingFragment()
        orderBookingFragment.listener = this
        orderParkingFragment = OrderParkFragment()
        orderConfirmFragment = OrderLeaveFragment()
        orderConfirmFragment.setListener(this)
        orderAbnormalFragment = OrderAbnormalFragment()
        orderAbnormalFragment.callback = this
    }

    /**
     * Stops the location updates started in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        MapLocationManager.control.stop()
    }

    /**
     * Three lists share this handler. In the detail list, own parks use row ids 2 and 4 and other
     * parks use id 10. In the recommendation list, the row id is the park id. Any other list is
     * the slide menu, handled by position.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == findCachedView(ViewIds.park_detail_listview)) {
            if (parkDetailType == ParkDetailView.ParkType.OWN) {
                if (id == 2L) {
                    startActivity(Intent(this, ParkOwnCommentActivity::class.java).apply { putExtra("parkId", currentParkId) })
                } else if (id == 4L) {
                    if (!UserTokenModel.isLogin()) {
                        startActivity(Intent(this, AccountLoginActivity::class.java))
                        return
                    }
                    // Booking runs only if the status check passes. Booking rows start at position
                    // 4, so position 4 books the first available park and position 6 books the
                    // third.
                    refreshOrderStatus(onCleared = null, onStatus = { bookPark(currentParkOwnModels[position - 4].id) })
                }
            } else if (id == 10L) {
                (findCachedView(ViewIds.park_detail_view) as ParkDetailView).setSheetState(ParkDetailView.SheetState.LARGE)
            }
        } else if (parent == findCachedView(ViewIds.park_recommend_listview)) {
            // The row id becomes currentParkId, and type 1 means an own park. For other parks the
            // adapter is expanded without notifying and the coordinate is kept as (longitude,
            // latitude) for navigation. The loaders set the list adapter when their responses
            // arrive.
            pageState = PageState.PARKDETAIL
            val model = parkRecommendAdapter.getModel(position)
            currentParkId = id
            parkDetailType = if (model.type == 1) ParkDetailView.ParkType.OWN else ParkDetailView.ParkType.OTHER
            (findCachedView(ViewIds.park_detail_view) as ParkDetailView).setParkType(parkDetailType)
            if (model.type == 1) {
                loadParkOwnInfo(id)
            } else {
                parkOtherDetailAdapter.setExpandedSilently(true)
                currentSelectedParkOtherCoordinate = Pair(model.longitude, model.latitude)

                loadParkOtherInfo(id)
                loadComments(id, 1)
            }
            (findCachedView(ViewIds.park_recommend_view) as ParkRecommendView).setState(ParkRecommendView.RecommendState.SMALL)
            (findCachedView(ViewIds.park_detail_view) as ParkDetailView).setSheetState(ParkDetailView.SheetState.MIDDLE)
        } else {
            // Positions follow the sliderMenuItems order. Position 1 shows a toast instead of
            // opening a screen.
            when (position) {
                0 -> startActivity(Intent(this, WalletActivity::class.java))
                1 -> Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show()
                2 -> startActivity(Intent(this, JourneyActivity::class.java))
                3 -> startActivity(Intent(this, CouponActivity::class.java))
                4 -> startActivity(Intent(this, FeedbackActivity::class.java))
            }
        }
    }

    /**
     * Requests one page of 10 comments. Results go only to the other-park adapter, since own parks
     * open a separate comment screen.
     */
    fun loadComments(neighbourhoodId: Long, pageNo: Int) {
        val params = hashMapOf(
            "neighbourhoodId" to neighbourhoodId,
            "pageNo" to pageNo,
            "pageSize" to 10
        )
        httpClient.post(
            "/neighbourhood/comments",
            params,
            object : ResponseCallback<CommentInfo>(CommentInfo::class.java) {
                override fun onSuccess(model: CommentInfo?, requestType: Int) {
                    if (model != null) {
                        parkOtherDetailAdapter.setCommentInfo(model)
                    }
                }

                override fun onError(errorMsg: String) {
                    Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Back is handled in priority order. An open detail sheet acts like its back image,
     * RECOMMENDED acts like the avatar, an open menu acts like its background, and otherwise two
     * presses are needed to exit.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val v = when {
                (findCachedView(ViewIds.park_detail_view) as ParkDetailView).isShowing -> findCachedView(ViewIds.navigation_back_imageview)
                pageState == PageState.RECOMMENDED -> findCachedView(ViewIds.main_navigation_user_imageview)
                (findCachedView(ViewIds.slide_menu_view) as SlideMenuView).isShowing -> findCachedView(ViewIds.slide_menu_background_view)
                else -> {
                    // For example, a second press 1500 ms after the first finishes the activity.
                    // One 2500 ms later shows the toast again and restarts the window.
                    if (System.currentTimeMillis() - lastBackPressTime <= 2 * 1000) {
                        finish()
                        return true
                    } else {
                        Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show()
                        lastBackPressTime = System.currentTimeMillis()
                        return true
                    }
                }
            }
            // Routing through onClick keeps back behaving exactly like the matching on-screen
            // control.
            onClick(v)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A "logout" extra resets the avatar for the current page state, reloads parks without a
        // status check, and drops any order flag and fragments. An "order" extra rechecks the
        // status and reloads parks when the status clears them.
        if (intent?.extras?.get("type") == "logout") {
            (findCachedView(ViewIds.slide_menu_view) as SlideMenuView).hideMenu()
            val avatarView = findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView
            if (pageState == PageState.UNRECOMMEND) {
                avatarView.setImageResource(R.mipmap.user_default)
            } else {
                avatarView.setImageResource(R.mipmap.main_navigation_back)
            }
            // Called directly, as the other branches do when no user is logged in, instead of
            // going through refreshOrderStatus.
            loadParkInfo(mapCenter.second, mapCenter.first, searchTag)
            orderInProgress = false
            for (fragment in supportFragmentManager.fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        } else if (intent?.extras?.get("type") == "order") {
            refreshOrderStatus(onCleared = { loadParkInfo(mapCenter.second, mapCenter.first, searchTag) }, onStatus = null)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with mapView.onResume below.
        mapView.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * For a logged-in user, it syncs the order fragment without a park query and refetches the
     * user. An open other-park sheet also reloads its first comment page, so the sheet shows
     * current comments when the user returns from another screen.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        OrientationSensor.register()
        if (UserTokenModel.isLogin()) {
            refreshOrderStatus(onCleared = null, onStatus = null)
        }
        if (UserTokenModel.isLogin()) {
            fetchUser(null)
        }

        val parkDetailView = findCachedView(ViewIds.park_detail_view) as ParkDetailView
        if (parkDetailView.isShowing && parkDetailType == ParkDetailView.ParkType.OTHER) {
            loadComments(currentParkId, 1)
        }
    }

    override fun onUserImageClick() {
        startActivity(Intent(this, UserCenterActivity::class.java))
    }

    override fun onCarNumberClick() {
        startActivity(Intent(this, CarManagerActivity::class.java))
    }

    /**
     * Creates the cache on first use and stores each view after its first findViewById. The final
     * !! throws if the id has no view in the current layout.
     */
    override fun findCachedView(viewId: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        var v = cache[viewId]
        if (v == null) {
            v = findViewById(viewId)
            cache[viewId] = v
        }
        return v!!
    }

    /**
     * Any result code is accepted as long as data is present. It mirrors the nearby-recommendation
     * branch of onClick, but centres on the searched point, shows the search key as the title, and
     * also moves mapCenter there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == searchRequestCode && data != null) {
            // Missing extras default to 0.0.
            val lng = data.getDoubleExtra("searchResultLongitude", 0.0)
            val lat = data.getDoubleExtra("searchResultLatitude", 0.0)

            pageState = PageState.RECOMMENDED

            findCachedView(ViewIds.map_center_view).visibility = GONE
            MapManager.addRecommendBaseMarker(Pair(lng, lat))

            val display = DisplayHelper.getInstance(this)
            val centerX = display.screenWidth / 2
            val centerY = (display.screenHeight - display.dpToPx(456)) / 2
            MapManager.updateMapStatus(Pair(lng, lat), Pair(centerX, centerY), 17.5f)

            (findCachedView(ViewIds.main_navigation_user_imageview) as SelectableRoundedImageView).setImageResource(R.mipmap.main_navigation_back)
            val key = data.getStringExtra("searchResultKey")
            (findCachedView(ViewIds.main_navigation_title_textview) as TextView).text = key

            mapCenter = Pair(lng, lat)
            loadRecommendedParks(mapCenter, recommendTag)
            recommendBasedOnCoordinate = Pair(lng, lat)
        }
    }

    /**
     * Scrolls the detail list back to its first row and hides the sheet.
     */
    override fun onRefresh() {
        (findCachedView(ViewIds.park_detail_listview) as ParkDetailListView).smoothScrollToPosition(0)
        ((findCachedView(ViewIds.park_detail_view)) as ParkDetailView).setSheetState(ParkDetailView.SheetState.HIDE)
    }
}
