/*
 * Walks the app's chain of screens as a runnable tool. It starts the package's first launcher
 * activity. Each round waits two seconds, reports the screen, then follows the next activity that
 * screen starts, for at most ten screens. The loop ends on a showing dialog, on a screen that
 * starts nothing within 15 seconds, or after the tenth screen. Names carry the round number, so
 * the output files sort in the order the screens were visited.
 */
package com.cytetor.quavovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.quavovo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host (not part of the test suite): Robolectric has created the Application
 * named in the manifest; this starts the launcher activity as the system does, then each activity
 * it starts (with the stand-in server up), and for each screen prints its visible texts and writes a PNG to target/launch/.
 * Where a screen waits for a person (a dialog), it says so and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private final File out = new File("target/launch");

    @Test
    public void run() throws Exception {
        // Creates the output directory if it is missing; files from an earlier run are overwritten
        // by name.
        out.mkdirs();
        // the app's backend, as the app reaches it through the JVM settings of the pom
        StubServer.start(new File("target/stubserver"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first match is used; if there is none, get(0) throws.
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        for (int n = 1; intent != null && n <= 10; n++) {
            Activity screen = AppRun.start(intent).get();
            // A condition that never holds turns this into a fixed two-second run of the looper,
            // giving the screen time to load.
            AppRun.waitFor(2000, () -> false);
            String name = n + "-" + screen.getClass().getSimpleName();
            System.out.println("== screen " + name);
            show(screen.getWindow().getDecorView(), name);
            // The latest dialog may belong to an earlier screen, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on " + name + ": it waits for a person; stopping here");
                show(dialog.getWindow().getDecorView(), name + "-dialog");
                return;
            }
            // A null here ends the loop through its condition.
            intent = AppRun.nextStarted(screen, 15000);
            if (intent == null) {
                System.out.println("== " + name + " starts no other screen; stopping here");
            }
        }
    }

    private void show(View root, String name) throws Exception {
        printTexts(root);
        // A view of zero size, such as one that was never laid out, still gets a 1×1 bitmap, since
        // creating one with a zero side throws.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, name + ".png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   screenshot " + png);
    }

    private static void printTexts(View v) {
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view with empty text prints nothing; only view groups are descended into.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
