/*
 * Runs the app under Robolectric the way a phone starts it: the server peer is started and a band
 * peer is installed and bound through AppConfig, then the app is pumped for 5 s of main-looper
 * time. Each round creates every service the app asked to start, delivers its start command, and
 * opens the activity it asked for, which becomes mScreen. Afterwards the visible texts of
 * mScreen's window are printed depth-first, and the window is drawn into a PNG under target.
 */
package com.lanriren.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanriren.band.common.AppConfig;
import com.lanriren.peers.BandPeer;
import com.lanriren.peers.ServerPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app on Robolectric as a phone would, beside the band and
 * server stand-ins, with the band bound to it; lets it run for 5 s of its clock, starting the
 * services and screens it asks for, then prints the texts on the screen and writes the screen to
 * target/screen.png.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * The screen last opened by show. Only this window is printed and pictured, so an activity
     * started later replaces the earlier one.
     */
    private Activity mScreen;
    /**
     * Counts start commands across all services, so the first start gets id 1 and each later one a
     * higher id.
     */
    private int mStartId;

    @Test
    public void launch() throws Exception {
        // the app has started: Robolectric made the manifest's Application, MyApplication
        Application app = RuntimeEnvironment.getApplication();
        ServerPeer.start();
        BandPeer band = BandPeer.install();
        // The band's address and name are saved before any screen opens, so the app's startup code
        // finds a bound band.
        AppConfig.setDeviceMacAddress(band.getAddress());
        AppConfig.setDeviceName(BandPeer.NAME);

        // Opens the activity the manifest marks as launcher, as tapping the app icon would.
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // 50 rounds of 100 ms of looper clock make the 5 s. The real 20 ms sleep gives the app's
        // background threads time between rounds.
        for (int i = 0; i < 50; i++) {
            Intent intent;
            // Drains every queued service intent before looking at activities. A service asked for
            // twice is built and created twice, each time as a new instance.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, ++mStartId);
            }
            // Only one activity intent is taken per round. Intents without an explicit component
            // are left unopened.
            if ((intent = shadowOf(app).getNextStartedActivity()) != null && intent.getComponent() != null) {
                show(intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View screen = mScreen.getWindow().getDecorView();
        System.out.println("App: " + app.getClass().getSimpleName() + ", screen: " + mScreen.getClass().getSimpleName()
                + (band.isConnected() ? ", band connected" : ", band not connected"));
        printTexts(screen);
        // The bitmap takes the window's laid-out size, which follows the @Config qualifiers of 360
        // by 640 dp at hdpi.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    /**
     * setup takes the activity through create, start and resume and into view, so its layout is
     * measured before it is drawn.
     */
    private void show(Intent intent) throws ClassNotFoundException {
        mScreen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Walks the tree depth-first. A view that is not shown cuts off its whole subtree, and empty
     * texts are not printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
