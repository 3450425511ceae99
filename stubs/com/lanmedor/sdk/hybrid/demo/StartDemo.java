/*
 * The demo app's start (README): not a test, it runs the demo's MainActivity in Robolectric on the terminal
 * stand-ins, writes a screenshot of the window to target/demo-main.png and prints the texts the window shows.
 * Run it with: mvn -q -B -ntp test -Dtest=StartDemo
 */
package com.lanmedor.sdk.hybrid.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsadex.sdk.device.server.TerminalApplication;
import com.lanmedor.sdk.hybrid.demo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartDemo {

    @Test
    public void start() throws Exception {
        TerminalApplication.startHybridSdkAfresh(); // the service connects after the demo's SDKManager.init asks for it
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TerminalApplication.settle();
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/demo-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main window: " + file.getAbsolutePath());
        printTexts(window);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
