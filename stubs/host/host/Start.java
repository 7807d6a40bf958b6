package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.activities.Dashboard;
import com.braveto.lifestyleindex.activities.LoginActivity;
import com.braveto.lifestyleindex.activities.PinVerification;
import com.braveto.lifestyleindex.activities.PrivacyPolicyActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * HOST EXAMPLE: Robolectric stands for the phone. It starts the stand-in server (or uses the one
 * that -Dlifestyle.base_url names), creates the real App, launches the launcher LoginActivity as
 * the phone would, prints what the screen shows and saves a screenshot under target/.
 * With -Dstart.email=ADDRESS it also signs that account in as a user would: it types the address,
 * taps Login, reads the PIN that the stand-in's outbox holds (standing for the mail), types it and
 * taps Confirm, accepts the privacy policy, and prints each screen up to the dashboard. The phone
 * is taken to have the companion app installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String base = StandInServer.startShared();
        System.out.println("Stand-in server: " + base);
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.braveto.helo";
        companion.versionCode = 2017032101;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);


        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(screen, "LoginActivity");
        String email = System.getProperty("start.email", "");
        if (email.isEmpty()) return;

        screen.findViewById(R.id.r_email).performClick();
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.login).performClick();
        // then each screen as a user answers it, until the dashboard
        for (int step = 0; step < 4 && !(screen instanceof Dashboard); step++) {
            screen = next(screen);
            show(screen, screen.getClass().getSimpleName());
            if (screen instanceof PinVerification) {
                String pin = TestSupport.lastPin(email);
                System.out.println("PIN in the outbox (the mail): " + pin);
                if (pin.isEmpty()) return;
                ((EditText) screen.findViewById(R.id.pin)).setText(pin);
                screen.findViewById(R.id.confirm).performClick();
            } else if (screen instanceof PrivacyPolicyActivity) {
                screen.findViewById(R.id.btnNext).performClick();
                screen.findViewById(R.id.btnAccept).performClick();
            }
        }
    }

    /** Waits up to ten seconds for the activity that the current one starts, and creates it. */
    private static Activity next(Activity current) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(current).getNextStartedActivity();
            if (started != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, started).setup().get();
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException(current.getClass().getSimpleName() + " started no screen");
    }

    private static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            if (shown.isEmpty() && text.getHint() != null) shown = "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println("   " + shown.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
