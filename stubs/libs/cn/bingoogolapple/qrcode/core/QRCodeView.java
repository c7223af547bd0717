// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): the scanner view. There is no camera here, so
// the camera and scanning calls do nothing and the delegate hears no result from the view; a scan
// result reaches the scanning screen through its own Delegate methods.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    private final ScanBoxView scanBoxView;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("qrcv_barCodeTipText".equals(attrs.getAttributeName(i))) {
                scanBoxView.tipText = attrs.getAttributeValue(i);
            }
        }
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The delegate is dropped, so nothing reaches it; the library keeps it and reports each decode
     * to it.
     */
    public void setDelegate(Delegate delegate) {
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void startSpotAndShowRect() {
    }

    public void changeToScanBarcodeStyle() {
    }

    public void onDestroy() {
    }
}
