// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks the activity for the permissions
// (activity-result API; when all are granted already it answers without asking) and emits every
// permission's state, in the order asked.
package com.tbruyelle.rxpermissions2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            // Unlike RxPermissions, which asks through a headless fragment it adds to the
            // activity, this registers a one-off launcher under a fresh key and unregisters it
            // once the result arrives.
            launcher.set(activity.getActivityResultRegistry().register("rxpermissions#" + NEXT_KEY.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher.get().unregister();
                        for (String name : permissions) {
                            boolean granted = Boolean.TRUE.equals(result.get(name));
                            emitter.onNext(new Permission(granted,
                                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)));
                        }
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }
}
