/*
 * Runs under Robolectric's native graphics mode, so drawing the decor view into a Bitmap produces
 * real pixels. The activity goes through setup before its window is read. print walks the view
 * tree depth first, and the same decor view is then drawn and compressed to a file.
 */
package com.norrera.storysaver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrera.storysaver.Activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): serves the sample accounts, opens the launcher, prints what its
 * screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public StoryServiceRule service = new StoryServiceRule();

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start and resume, so the views are laid out
        // and have a size to draw.
        View screen = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        System.out.println("Story service: " + System.getProperty("storysaver.api"));
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // Children are printed before the view itself; leaves skip the loop through the instanceof
        // check.
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            print(((ViewGroup) view).getChildAt(n));
        }
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead, such as an empty username box.
            System.out.println(view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
    }
}
