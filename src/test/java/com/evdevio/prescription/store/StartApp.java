/*
 * Draws the app's first screen to a PNG under Robolectric, on top of the backend replacement that
 * StoreTestBase starts. start asks the package manager for the launch intent of the app's own
 * package. launchedClass turns that intent's component class name into an activity class, which is
 * then built and set up. The activity's window decor view is then rendered into a bitmap of the
 * laid-out size. Native graphics mode is what makes the draw call produce real pixels.
 */
package com.evdevio.prescription.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the backend replacement (StoreTestBase), launches the manifest's launcher
 * activity in the App application and writes a picture of the screen it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StoreTestBase {
    @Test
    public void start() throws IOException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, resume and the first layout, so the decor view already has the
        // width and height the bitmap needs.
        Activity activity = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates the target directory when
        // it is missing.
        File picture = new File("target/start.png").getAbsoluteFile();
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen (" + activity.getClass().getSimpleName() + ") is drawn at " + picture);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchedClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
