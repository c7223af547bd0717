/*
 * Runs onCreate as a fixed sequence: set mContext, inflate initContentView, inject, onCreateView,
 * then initListener. Every click that has this activity as its listener goes through one time
 * throttle into onNoDoubleClick. Subclasses supply the abstract hooks. It also offers typed view
 * lookup and helpers that start other activities with optional extras, for a result, or while
 * finishing.
 */
package com.library.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.library.ioc.InjectManager;
import com.library.listener.OnNoDoubleClickListener;

import static com.library.base.BaseConstant.BUTTON_INTERVAL;

/**
 * Base activity that splits onCreate into abstract hooks and throttles clicks through
 * onNoDoubleClick; the twin of BaseFragment.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnNoDoubleClickListener {
    private long lastClickTime;
    public Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and hooks run, so onCreateView and anything it creates can already
        // use mContext.
        mContext = this;
        setContentView(initContentView());
        // Injection looks the ids up in the hierarchy set just above.
        InjectManager.inject(this);
        onCreateView(savedInstanceState);
        // Listeners are attached only after onCreateView has run.
        initListener();
    }

    public abstract int initContentView();

    public abstract void onCreateView(Bundle savedInstanceState);

    public abstract void initListener();

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclass state goes into the same bundle, after the framework's own.
        onViewSaveInstanceState(outState);
    }

    public abstract void onViewSaveInstanceState(Bundle outState);

    @Override
    public void onClick(View v) {
        // Same throttle as BaseFragment: a click passes only if more than BUTTON_INTERVAL ms have
        // passed since the last accepted one.
        long now = System.currentTimeMillis();
        // A dropped click leaves lastClickTime unchanged, and one timestamp is shared by every
        // view, so a quick tap on a second button is dropped too. lastClickTime starts at 0, so
        // the first click passes.
        if (now - lastClickTime > BUTTON_INTERVAL) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public <T extends View> T findView(@IdRes int id) {
        // The generic return lets callers assign without a cast; a wrong type fails with
        // ClassCastException at the assignment.
        return findViewById(id);
    }

    public void toActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    public void toActivity(Class cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle just starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void toActivityAndFinish(Class cls) {
        startActivity(new Intent(this, cls));
        // finish runs after startActivity, so this screen is removed and back does not return to
        // it.
        finish();
    }

    public void toActivityForResult(Class cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The outcome is delivered to onActivityResult together with this requestCode.
        startActivityForResult(intent, requestCode);
    }
}
