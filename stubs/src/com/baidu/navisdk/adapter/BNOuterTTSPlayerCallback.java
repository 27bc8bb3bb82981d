// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback (an
// outside voice player; the app hands none, so no member is needed).
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
}
