// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.zxing.ZXingView (the ZXing-decoding scanner
// view): the plain camera stand-in of QRCodeView, inflatable from XML.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZXingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
