/*
 * Resolves view ids, strings and colors against whichever host one constructor supplied: an
 * Activity, a Fragment or a plain View.
 */
package com.library.ioc;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * 功能：管理view，具有找id的功能
 */
class ViewManager {

    private Activity mActivity;

    private View mView;

    private Fragment mFragment;

    ViewManager(Fragment fragment) {
        this.mFragment = fragment;
    }

    ViewManager(Activity activity) {
        this.mActivity = activity;
    }

    public ViewManager(View view) {
        this.mView = view;
    }

    /**
     * A View host wins, then a Fragment, then an Activity. The Fragment path searches its
     * activity's whole window, and getActivity must not be null.
     */
    public View findViewById(int viewId) {
        View activityView = mActivity != null ? mActivity.findViewById(viewId) : null;
        View fragmentView = mFragment != null ? mFragment.getActivity().findViewById(viewId) : activityView;
        return mView != null ? mView.findViewById(viewId) : fragmentView;
    }

    /**
     * getColor and getString fall back to -1 and an empty string when only a View was given.
     */
    public int getColor(int colorId) {
        int activityColor = mActivity != null ? mActivity.getResources().getColor(colorId) : -1;
        return mFragment != null ? mFragment.getActivity().getResources().getColor(colorId) : activityColor;
    }

    public String getString(int stringId) {
        String activityString = mActivity != null ? mActivity.getString(stringId) : "";
        return mFragment != null ? mFragment.getActivity().getString(stringId) : activityString;
    }

}
