// Stand-in for AliRtc SDK (org.webrtc.sdk): the surface the engine renders video on; it stays empty.
package org.webrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {

    public SophonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
