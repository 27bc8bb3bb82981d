// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.core.QRCodeView (1.2.x, two-method Delegate).
// It stands for the camera: a plain dark view whose camera, spot, scan-rect and flashlight calls
// only keep their state. A run hands the scanned text with scanText(text): while the camera is
// open and spotting it reaches Delegate.onScanQRCodeSuccess, and spotting stops until the next
// startSpot(), as after a decode in the library.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    protected Delegate mDelegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean scanRectShown;
    private boolean flashlightOpen;

    public QRCodeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public QRCodeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void showScanRect() {
        scanRectShown = true;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        spotting = false;
        scanRectShown = false;
        closeFlashlight();
        cameraOpen = false;
    }

    public void startSpot() {
        if (cameraOpen) spotting = true;
    }

    public void openFlashlight() {
        if (cameraOpen) flashlightOpen = true;
    }

    public void closeFlashlight() {
        flashlightOpen = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Stand-in only: the camera "sees" a code holding text. Returns whether it reached the
     * delegate (camera open, spotting, a delegate set, text not empty).
     */
    public boolean scanText(String text) {
        if (!cameraOpen || !spotting || mDelegate == null || text == null || text.isEmpty()) return false;
        spotting = false;
        mDelegate.onScanQRCodeSuccess(text);
        return true;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
