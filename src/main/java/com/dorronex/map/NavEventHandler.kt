package com.dorronex.map

import android.os.Bundle

/**
 * 导航事件处理: receives the navigation SDK's common events, which NavigationHelper's
 * NavEventListener forwards unchanged to the shared instance.
 */
class NavEventHandler private constructor() {

    companion object {
        val instance = NavEventHandler()
    }

    fun onCommonEventCall(what: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
    }
}
