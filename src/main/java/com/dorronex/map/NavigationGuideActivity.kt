package com.dorronex.map

import android.os.Bundle
import com.baidu.navisdk.adapter.BNRouteGuideManager
import com.baidu.navisdk.adapter.BNRoutePlanNode
import com.dorronex.config.BaseActivity

/**
 * 导航诱导页面: shows the navigation SDK's route guide view for the route NavigationHelper has
 * planned. NavigationHelper starts it with the start node in the "routePlanNode" extra, and keeps
 * it in its activity stack while it is open so that it is not opened twice.
 */
class NavigationGuideActivity : BaseActivity() {

    private var routePlanNode: BNRoutePlanNode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NavigationHelper.launcher.activityStack.add(this)
        val view = BNRouteGuideManager.getInstance().onCreate(this, object : BNRouteGuideManager.OnNavigationListener {
            override fun onNaviGuideEnd() {
                finish()
            }

            override fun notifyOtherAction(actionType: Int, arg1: Int, arg2: Int, obj: Any?) {
            }
        })
        if (view != null) {
            setContentView(view)
        }
        routePlanNode = intent.extras?.getSerializable(NavigationHelper.launcher.routePlanNodeKey) as BNRoutePlanNode?
    }

    override fun onResume() {
        super.onResume()
        BNRouteGuideManager.getInstance().onResume()
    }

    override fun onPause() {
        super.onPause()
        BNRouteGuideManager.getInstance().onPause()
    }

    override fun onStop() {
        BNRouteGuideManager.getInstance().onStop()
        super.onStop()
    }

    override fun onDestroy() {
        BNRouteGuideManager.getInstance().onDestroy()
        NavigationHelper.launcher.activityStack.remove(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        BNRouteGuideManager.getInstance().onBackPressed(false)
    }
}
