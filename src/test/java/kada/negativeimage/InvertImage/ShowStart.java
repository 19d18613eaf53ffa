package kada.negativeimage.InvertImage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric (`mvn -q test -Dtest=ShowStart`): Android creates the
 * Application, starts the launcher activity and each screen it opens; prints the screen in front
 * and the texts it shows. Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        // Follows each screen's launch in turn. It stops once a screen starts nothing within its
        // two seconds, or starts an intent that names no component class.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Started: " + screen.getName());
            // Two seconds of main-looper time let delayed posts, such as a splash timer, fire
            // before the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(front).getNextStartedActivity();
        }
        System.out.println("In front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, so only what is actually shown gets printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
