/*
 * Unlike AppTestSupport.startApp, it sets up no playback or duration data before launching. The
 * looper is idled once so the Top page's posted work has run before its rows are read.
 */
package com.melmemex.iphoneringtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmemex.iphoneringtones.activity.MainActivity;
import com.melmemex.iphoneringtones.fragment.TopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part in Robolectric. Launches MainActivity as the launcher intent
 * does, prints the page titles and each Top row's name, and writes target/screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            System.out.println("Page: " + viewPager.getAdapter().getPageTitle(i));
        }
        RecyclerView top = AppTestSupport.list(activity, TopFragment.class);
        // getChildCount counts only the rows laid out on screen, so tones further down the list
        // are not printed.
        for (int i = 0; i < top.getChildCount(); i++) {
            System.out.println("  " + ((TextView) top.getChildAt(i).findViewById(R.id.txtName)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The file path is relative to the working directory, and target/ must already exist or
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
