/*
 * Resolves the launch intent for the package, builds whichever activity it names, renders its
 * decor view into a bitmap and writes that as a PNG under target, printing the activity name and
 * the path. The Config fixes a 392×850 dp xhdpi screen, so the image size is the same on each run.
 */
package dev.mimerel.mushaf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app as the phone's launcher would and writes its window to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class RunApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dev.mimerel.mushaf");
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        Bitmap bmp = Ui.draw(a.getWindow().getDecorView());
        File out = new File("target/screen.png");
        // The quality of 100 has no effect on PNG, which is lossless.
        try (FileOutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("RunApp: " + a.getClass().getSimpleName() + " -> " + out.getAbsolutePath());
    }
}
