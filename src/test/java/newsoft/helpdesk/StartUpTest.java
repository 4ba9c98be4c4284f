package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: start-up (version check, automatic login or the entry screen, reconnect on error). */
public class StartUpTest extends AppTestBase {
    @Test
    public void newDeviceReachesTheEntryScreen() {
        MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
        waitFor("entry screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityLoginRegister.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noServerShowsReconnect() {
        server.stop();
        MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
        waitForToast("در اتصال شما به سرور مشکلی به وجود آمده است");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reconnect).getVisibility());
    }
}
