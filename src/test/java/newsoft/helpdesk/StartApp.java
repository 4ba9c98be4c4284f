package newsoft.helpdesk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import helpdesk.stub.HelpDeskServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the web-service stand-in on a port of this machine, and the app's launcher
 * under Robolectric against it. Prints the activities the launcher opened and the toasts it showed.
 * Run only by name (-Dtest=StartApp); -Dhelpdesk.data=DIR takes another data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HelpDeskServer server = HelpDeskServer.start(Integer.getInteger("helpdesk.port", 0),
                Paths.get(System.getProperty("helpdesk.data", "stubs/server/data")));
        System.setProperty("helpdesk.server", "http://127.0.0.1:" + server.port());
        try {
            MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
            int toasts = 0;
            long quietSince = System.currentTimeMillis(), end = quietSince + 20000;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    System.out.println("activity opened: " + next.getComponent().getClassName());
                    quietSince = System.currentTimeMillis();
                }
                for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
            System.out.println("launcher finished: " + activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
