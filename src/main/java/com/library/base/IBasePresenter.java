/*
 * Presenter lifecycle and loading calls; BasePresenter implements only loading and onDestroy.
 */
package com.library.base;

/**
 * Description:Presenter生命周期
 */

public interface IBasePresenter {
    void onCreate();

    void onResume();

    void onPause();

    void onStop();

    void showLoading();

    void closeLoading();

    void onDestroy();
}
