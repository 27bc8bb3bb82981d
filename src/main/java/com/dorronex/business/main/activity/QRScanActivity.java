/*
 * Scans a park QR code to record entering or leaving for one order. onCreate reads the isEnter
 * flag and the orderId extra. initViews then sets the title by mode and wires the back,
 * service-call and flashlight controls and the scanner delegate. The camera runs from onStart to
 * onStop, and decoding starts in onResume. A scan result is decrypted with AesCrypto and parsed
 * into ParkQRCodeModel, and submitScan posts the order, park and security ids to the enter or
 * leave endpoint. On success, enter mode opens OrderParkingActivity and finishes; leave mode opens
 * MainActivity with type "order".
 */
package com.dorronex.business.main.activity;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dorronex.R;
import com.dorronex.business.main.model.ParkQRCodeModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.JsonUtils;
import com.dorronex.network.ResponseCallback;
import com.dorronex.util.AesCrypto;

import java.util.HashMap;

public final class QRScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {
    /**
     * Assigned once in the constructor.
     */
    private final HttpClient networkClient;
    private String orderId;
    /**
     * The constructor sets it to true, and onCreate replaces it with the "isEnter" extra. That
     * extra defaults to false, so an intent without it puts the screen in leave mode.
     */
    private boolean enterMode;
    private HashMap viewCache;
    /**
     * Tracks the torch so the flashlight row can toggle; onStop resets it to false.
     */
    private boolean flashlightOn;
    public static final boolean getEnterMode(QRScanActivity activity) {
        boolean enterMode = activity.enterMode;

        return enterMode;
    }

    /**
     * Forwards to the private navigateToMain; the leave-mode success callback uses it.
     */
    public static final void returnToMain(QRScanActivity activity) {
        activity.navigateToMain();
    }

    /**
     * Starts MainActivity with the extra "type" set to "order"; this activity is not finished
     * here.
     */
    private final void navigateToMain() {
        Intent intent = new Intent();
        intent.putExtra("type", "order");
        intent.setClass(this, MainActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A null result is ignored, and the scanner is left as it was.
        if (result != null) {
            String decryptResult = AesCrypto.decrypt(result);
            ParkQRCodeModel qrCodeModel = JsonUtils.fromJson(decryptResult, ParkQRCodeModel.class);
            // If parsing the decrypted text gives null, a scan-failed toast is shown and nothing
            // is sent.
            if (qrCodeModel != null) {
                this.submitScan(qrCodeModel.getParkId(), qrCodeModel.getSecurityId());
            } else {
                Toast.makeText(this, "扫码失败", Toast.LENGTH_SHORT).show();
            }

        }
    }


    public final void submitScan(String parkId, String securityId) {
        // Throws if either id is null, before any request is built.
        Intrinsics.checkParameterIsNotNull(parkId, "parkId");
        Intrinsics.checkParameterIsNotNull(securityId, "securityId");
        // parkEventId is the order id from the launching intent; nid and sid come from the decoded
        // code.
        Pair[] pairs = new Pair[]{TuplesKt.to("parkEventId", this.orderId), TuplesKt.to("nid", parkId), TuplesKt.to("sid", securityId)};
        HashMap params = MapsKt.hashMapOf(pairs);
        // The mode set in onCreate chooses the endpoint.
        String url = this.enterMode ? "/parkEvent/enterQR" : "/parkEvent/leaveQR";
        this.networkClient.post(url, params, new ResponseCallback(String.class) {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(QRScanActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleScanSuccess(String response, int statusCode) {
                // The response body is not read, so any success callback counts as a completed
                // scan.
                Toast.makeText(QRScanActivity.this, "扫码成功", Toast.LENGTH_SHORT).show();
                Intent intent;
                // Enter mode replaces this screen with the parking-order screen; leave mode goes
                // back to the main screen.
                if (QRScanActivity.this.enterMode) {
                    intent = new Intent();
                    intent.setClass(QRScanActivity.this, OrderParkingActivity.class);
                    QRScanActivity.this.startActivity(intent);
                    QRScanActivity.this.finish();
                } else {
                    QRScanActivity.returnToMain(QRScanActivity.this);
                }

            }

            @Override
            public void onSuccess(Object response, int statusCode) {
                this.handleScanSuccess((String)response, statusCode);
            }
        });
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    public final void initViews() {
        TextView titleTextView = (TextView)this.findCachedView(R.id.scan_title_textview);
        Intrinsics.checkExpressionValueIsNotNull(titleTextView, "scan_title_textview");
        String title = "";
        // The title tells the user which gate code to scan, matching the endpoint submitScan will
        // use.
        if (this.enterMode) {
            title = "请扫进门码";
        } else {
            title = "请扫出门码";
        }
        titleTextView.setText(title);
        ((ImageView)this.findCachedView(R.id.scan_back_imageview)).setOnClickListener(this);
        ((ImageView)this.findCachedView(R.id.scan_server_imageview)).setOnClickListener(this);
        ((LinearLayout)this.findCachedView(R.id.scan_flashlight_view)).setOnClickListener(this);
        ((ZXingView)this.findCachedView(R.id.zxingview)).setDelegate(this);
    }

    @Override
    public void onClick(View view) {
        if (Intrinsics.areEqual(view, this.findCachedView(R.id.scan_back_imageview))) {
            // Back opens the main screen with the order tab extra instead of only finishing this
            // one.
            this.navigateToMain();
        } else {
            Intent intent;
            if (Intrinsics.areEqual(view, this.findCachedView(R.id.scan_server_imageview))) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call itself.
                intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:10000000000"));
                this.startActivity(intent);
            } else {
                // Any other click comes from the flashlight row. The flag, the icon and the label
                // change together, so the label always offers the opposite action.
                if (this.flashlightOn) {
                    this.flashlightOn = false;
                    ((ZXingView)this.findCachedView(R.id.zxingview)).closeFlashlight();
                    ((ImageView)this.findCachedView(R.id.scan_flashlight_imageview)).setImageResource(R.mipmap.scan_flashlight_closeed);
                    TextView closedTextView = (TextView)this.findCachedView(R.id.scan_flashlight_textview);

                    Intrinsics.checkExpressionValueIsNotNull(closedTextView, "scan_flashlight_textview");
                    closedTextView.setText("打开手电筒");
                } else {
                    this.flashlightOn = true;
                    ((ZXingView)this.findCachedView(R.id.zxingview)).openFlashlight();
                    ((ImageView)this.findCachedView(R.id.scan_flashlight_imageview)).setImageResource(R.mipmap.scan_flashlight_opened);
                    TextView openedTextView = (TextView)this.findCachedView(R.id.scan_flashlight_textview);

                    Intrinsics.checkExpressionValueIsNotNull(openedTextView, "scan_flashlight_textview");
                    openedTextView.setText("关闭手电筒");
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_qr_scan);
        this.enterMode = this.getIntent().getBooleanExtra("isEnter", false);
        String orderIdExtra = this.getIntent().getStringExtra("orderId");
        // Throws when the extra is absent, so a launch must supply orderId.
        Intrinsics.checkExpressionValueIsNotNull(orderIdExtra, "intent.getStringExtra(\"orderId\")");
        this.orderId = orderIdExtra;
        this.getWindow().setStatusBarColor(Color.BLACK);
        this.initViews();
    }



    @Override
    protected void onDestroy() {
        ((ZXingView)this.findCachedView(R.id.zxingview)).onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ZXingView)this.findCachedView(R.id.zxingview)).startSpot();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ZXingView)this.findCachedView(R.id.zxingview)).startCamera();
        ((ZXingView)this.findCachedView(R.id.zxingview)).showScanRect();
    }

    @Override
    protected void onStop() {
        TextView textView;
        ((ZXingView)this.findCachedView(R.id.zxingview)).stopCamera();
        // The torch goes off with the camera, and the icon and label reset so the toggle shows as
        // off when the screen returns.
        if (this.flashlightOn) {
            this.flashlightOn = false;
            ((ZXingView)this.findCachedView(R.id.zxingview)).closeFlashlight();
            ((ImageView)this.findCachedView(R.id.scan_flashlight_imageview)).setImageResource(R.mipmap.scan_flashlight_closeed);
            textView = (TextView)this.findCachedView(R.id.scan_flashlight_textview);
            Intrinsics.checkExpressionValueIsNotNull(textView, "scan_flashlight_textview");
            textView.setText("打开手电筒");

        }
        super.onStop();
    }

    public QRScanActivity() {
        this.networkClient = HttpClient.getInstance();
        // Default mode; onCreate overwrites it from the intent.
        this.enterMode = true;
    }
}
