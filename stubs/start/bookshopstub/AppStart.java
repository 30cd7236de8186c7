package bookshopstub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.main.SplashActivity;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host (a phone) would, with Robolectric standing in for the phone and the
 * bookshop stand-in server running in this JVM: the splash runs until it moves on, then the screen
 * it reached is printed and saved as target/screen.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The host's part: a phone's VM name (Retrofit then calls back on the main looper), the
     * server started on a free port of this machine, the REST client pointed at it, and Picasso's
     * provider, which a phone creates from the manifest.
     */
    public static BookshopServer startHost(File outbox) throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("java.awt.headless", "true");
        BookshopServer server = new BookshopServer(new File("stubs/data"), outbox);
        server.start();
        AlrevikREST.PRE_TAG_S = "http://";
        AlrevikREST.LIVE_URL = "127.0.0.1:" + server.getPort() + "/";
        Robolectric.setupContentProvider(PicassoProvider.class, App.KY_APP_PACKAGE_NAME + ".com.squareup.picasso");
        return server;
    }

    /**
     * Lets the main looper and its clock run, as time passes on a phone, until the activity starts
     * another one; answers that intent, or null when none came in time.
     */
    public static Intent runUntilNextActivity(Activity activity, long maxMillis) throws InterruptedException {
        for (long waited = 0; waited < maxMillis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        BookshopServer server = startHost(new File("target/outbox"));
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = runUntilNextActivity(splash, 30000);
            if (next == null) {
                System.out.println("The splash did not move on.");
                return;
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity reached = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            File png = new File("target/screen.png");
            screenshot(reached, png);
            System.out.println("Screen reached: " + screen.getSimpleName() + " (screenshot: " + png + ")");
        } finally {
            server.stop();
        }
    }
}
