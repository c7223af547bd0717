/*
 * Shows a bottom-anchored popup with album and camera choices and reports the choice to the
 * OnItemClikeListener given at construction. The constructor builds the content through
 * onCreateContentView. Each showPopupWindow call installs fresh slide-up and slide-down animations
 * before handing off to the base window.
 */
package com.evdevio.prescription.store.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.evdevio.prescription.store.R;

import razerdp.basepopup.BasePopupWindow;

public class AlbumCameraPopupView extends BasePopupWindow {

    private OnItemClikeListener listener = null;

    public AlbumCameraPopupView(Context context, OnItemClikeListener listener) {
        super(context);
        this.listener = listener;
        setContentView(onCreateContentView());
    }

    public View onCreateContentView() {
        View rootView = createPopupById(R.layout.album_popup_layout);
        // A click does nothing while no listener is set; otherwise the listener is told first and
        // the popup then closes.
        rootView.findViewById(R.id.album_popup).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlbum();
                dismiss();
            }
        });
        rootView.findViewById(R.id.camera_popup).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCamera();
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void showPopupWindow() {
        // Offsets are fractions of the popup's own size: a Y of 1 puts it one full height below
        // its resting place, so show slides up from 1 to 0 and dismiss slides back down from 0 to
        // 1.
        Animation show = createTranslateAnimation(0, 0, 1, 0);
        Animation dismiss = createTranslateAnimation(0, 0, 0, 1);
        setPopupGravity(Gravity.BOTTOM);
        setShowAnimation(show);
        setDismissAnimation(dismiss);
        super.showPopupWindow();
    }

    private Animation createTranslateAnimation(float fromX, float toX, float fromY, float toY) {
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        return translateAnimation;
    }

    public interface OnItemClikeListener {

        void onAlbum();

        void onCamera();
    }
}
