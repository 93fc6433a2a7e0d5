/*
 * Runs the app from a reset state with the test account, then prints the action bar tabs and every
 * visible non-empty text of the tasks screen. It draws the whole window into a PNG and checks that
 * there are three tabs, that "My tasks" is selected and that the image file is not empty. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortaZo.tasker.controller.activity.TasksMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: `mvn -q test -Dtest=StartTest` starts the web service replacement, puts a
 * Google account on the device, launches SplashScreen, follows it to the tasks screen, prints
 * what that screen shows and writes target/tasks-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void splashScreenOpensTheTasksScreenOnMyTasks() throws Exception {
        TestApp.addAccount(TestApp.mail);
        TasksMainActivity activity = TestApp.start().get();

        ActionBar actionBar = activity.getActionBar();
        System.out.println("Tasks screen of " + TestApp.mail + ", web service at " + System.getProperty("tasker.webservice"));
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + actionBar.getTabAt(i).getText()
                    + (i == actionBar.getSelectedNavigationIndex() ? "  (selected)" : ""));
        }
        printTexts(activity.getWindow().getDecorView(), "");

        View decor = activity.getWindow().getDecorView();
        // The window is measured and laid out at its current size before drawing, so the bitmap
        // matches the screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/tasks-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());

        assertEquals(3, actionBar.getTabCount());
        assertEquals("My tasks", actionBar.getSelectedTab().getText());
        assertTrue(png.length() > 0);
    }

    /**
     * Walks the view tree depth first and skips an invisible or gone view together with all its
     * children. The indent is passed on unchanged, so the printed lines come out flat.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
