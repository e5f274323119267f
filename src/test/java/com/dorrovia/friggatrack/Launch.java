/*
 * Starts a StubServer once, when the class loads, on the port from the friggatrack.port system
 * property (0 when unset), and puts its base URL into friggatrack.url for the app to read. The one
 * test then resolves the launcher activity from the package manager, builds it through
 * Robolectric's whole start-up lifecycle, idles the main looper and prints the visible view tree,
 * two spaces deeper per level. Under NATIVE graphics it also draws the decor view into a bitmap
 * and writes it as a PNG, and the server is stopped at the end.
 */
package com.dorrovia.friggatrack;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovia.friggatrack.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: starts the stand-in server on this machine, points the app at
 * it, then starts the app under Robolectric as Android does (the launcher from the manifest, the
 * Application, the launcher Activity) and prints what its screen shows. With NATIVE graphics (x86 only)
 * it also saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final StubServer SERVER = StubServer.start(Integer.getInteger("friggatrack.port", 0));

    static {
        // A static block run right after SERVER is set, so the URL is in place before the test
        // builds the Application and activity.
        System.setProperty("friggatrack.url", SERVER.baseUrl());
    }

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + SERVER.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Finds this package's MAIN/LAUNCHER activity; the same intent, with its class set, is
        // handed to the activity, so it gets what a launcher would send.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        System.out.println("Application: " + app.getClass().getName() + ", launcher: " + info.activityInfo.name);
        // setup() runs create, start, post-create, resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                .asSubclass(Activity.class), launcher).setup().get();
        // Runs what the activity posted during setup, so the printed tree shows the state after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory; FileOutputStream throws if target/
            // does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: target/screen.png");
        }
        SERVER.stop();
    }

    /**
     * Prints one line per view that is not GONE: class name, resource entry name, quoted text and
     * hint, and disabled or invisible marks, then recurses into children. A GONE view is skipped
     * together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only IDs above 0x7f000000 get their name looked up; lower ones, such as framework IDs,
        // are printed without a name.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
            // EditText is a TextView, so its hint follows its text on the same line.
            if (view instanceof EditText && ((EditText) view).getHint() != null) {
                line.append(" hint \"").append(((EditText) view).getHint()).append('"');
            }
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
