/*
 * Starts the main screen against the local site server and waits until the ticket list has rows.
 * It then prints every visible text and renders the window into a PNG file. The Config qualifier
 * fixes the screen size at 360dp by 1400dp.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as its host would, against the site stand-in, prints the main
 * screen's visible texts and writes target/start/main.png. Left out of `mvn test`; run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class StartApp extends SiteTestBase {

    @Test
    public void start() throws Exception {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // The list view lives in a fragment that is attached after setup, so it may not exist yet
        // right after the activity is built.
        waitFor(() -> main.findViewById(R.id.frg_tickets_lstview) != null);
        RecyclerView list = main.findViewById(R.id.frg_tickets_lstview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (String text : texts(main)) {
            System.out.println(text);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the w360dp-h1400dp
        // qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/main.png");
        // mkdirs returns false when the directory already exists, so the isDirectory check keeps
        // repeated runs from failing.
        assertTrue(png.getParentFile().mkdirs() || png.getParentFile().isDirectory());
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
