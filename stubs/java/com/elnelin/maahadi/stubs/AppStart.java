package com.elnelin.maahadi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnelin.maahadi.MainActivity;
import com.elnelin.maahadi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric, its host here, and plays the device's part: two SIM slots with
 * their IMEIs and READ_PHONE_STATE granted. The stand-in server serves stubs/sample-data.json, whose
 * student has this device's id. It launches MainActivity, lets the validation finish and prints what
 * the main screen shows. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        InstituteServer server = new InstituteServer("stubs/sample-data.json");
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(application.getSystemService(TelephonyManager.class)).setImei(0, "359000000000002");
        shadowOf(application.getSystemService(TelephonyManager.class)).setImei(1, "359000000000001");
        // The downloads run in turn, so each has ended when the main looper next idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView tvHeaderAccount = activity.findViewById(R.id.tvHeaderAccount);
        StringBuilder screen = new StringBuilder("\n=== " + activity.getTitle() + " ===\n");
        screen.append(String.format("Header: %s (colour #%06X)%n", tvHeaderAccount.getText(), tvHeaderAccount.getCurrentTextColor() & 0xFFFFFF));
        appendButtons((ViewGroup) activity.findViewById(android.R.id.content), screen);
        System.out.println(screen);
        server.stop();
    }

    private static void appendButtons(ViewGroup group, StringBuilder screen) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && child.getVisibility() == View.VISIBLE)
                screen.append("[ ").append(((Button) child).getText()).append(" ]\n");
            else if (child instanceof ViewGroup) appendButtons((ViewGroup) child, screen);
        }
    }
}
