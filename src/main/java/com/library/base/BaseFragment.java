/*
 * Fragment base that splits the lifecycle into abstract hooks called in a fixed order.
 * onCreateFragment runs in onCreate. onFragmentCreateView runs and then InjectManager.inject in
 * onCreateView. onFragmentViewCreate runs and then initListener in onViewCreated.
 * onFragmentDestroyView runs after the superclass has destroyed the view. Clicks are throttled:
 * onClick forwards to onNoDoubleClick only when more than BUTTON_INTERVAL ms have passed since the
 * last accepted click. The toActivity helpers start an activity with optional extras, and the
 * finishing variants then finish the host activity.
 */
package com.library.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.library.ioc.InjectManager;
import com.library.listener.OnNoDoubleClickListener;

import static com.library.base.BaseConstant.BUTTON_INTERVAL;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnNoDoubleClickListener {
    private long lastClickTime;
    public FragmentActivity fragmentActivity;
    public Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host must be a FragmentActivity; any other Context throws ClassCastException here.
        fragmentActivity = ((FragmentActivity) context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateFragment(savedInstanceState);
    }

    public abstract void onCreateFragment(@Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = onFragmentCreateView(inflater, container, savedInstanceState);
        // Runs after the subclass has built its view and before that view is returned to the
        // framework.
        InjectManager.inject(this);
        return view;
    }

    public abstract View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentViewCreate(view, savedInstanceState);
        // initListener runs only after onFragmentViewCreate, so listeners can use views the
        // subclass prepared there.
        initListener();
    }

    public abstract void onFragmentViewCreate(View view, @Nullable Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onFragmentDestroyView();
    }

    public abstract void onFragmentDestroyView();

    public abstract void initListener();

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // With a 2000 ms interval, a click 1500 ms after the last accepted one is dropped and one
        // 2100 ms after it passes. Only accepted clicks reset lastClickTime.
        if (now - lastClickTime > BUTTON_INTERVAL) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public void toActivity(Class cls) {
        startActivity(new Intent(getContext(), cls));
    }

    public void toActivityAndFinish(Class cls) {
        startActivity(new Intent(getContext(), cls));
        getActivity().finish();
    }

    public void toActivity(Class cls, Bundle bundle) {
        Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void toActivityFinish(Class cls, Bundle bundle) {
        Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        getActivity().finish();
    }
}
