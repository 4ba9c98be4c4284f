/*
 * Robolectric tests that launch MainActivityGuide and follow where it goes. A device with no saved
 * login reaches the entry screen, and a stopped server brings up the reconnect view with a toast.
 * Saved UserInfo preferences lead to an automatic login that fills Help's static phone, password
 * and amount. A version row in the extra data leads to the update screen. The launcher counts as
 * done once isFinishing turns true, and the next started intent then names the screen it opened.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import helpClass.Help;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up: version check, automatic login or the entry screen, reconnect on error. */
public class StartUpTest extends AppTestBase {
    @Rule
    public TestName test = new TestName();

    @Override
    protected String extraData() {
        // The extra data depends on the running test's name: only oldVersionOpensTheUpdateScreen
        // gets the version row, and every other test gets an empty string.
        return test.getMethodName().equals("oldVersionOpensTheUpdateScreen") ? "version|2" : "";
    }

    private static String nextScreen(MainActivityGuide activity) {
        // The next started activity is read only after the launcher finishes, because before that
        // it may still be null.
        waitFor("next screen", activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newDeviceReachesTheEntryScreen() {
        MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
        waitFor("entry screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityLoginRegister.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noServerShowsReconnect() {
        // With the server stopped before launch, the first request fails, and that failure is what
        // shows the reconnect view.
        server.stop();
        MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
        waitForToast("در اتصال شما به سرور مشکلی به وجود آمده است");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reconnect).getVisibility());
    }

    @Test
    public void rememberedCustomerLogsInAutomatically() {
        // commit writes synchronously, so the login is stored before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putString("phone", PHONE).putString("password", PASSWORD).commit();
        MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        assertEquals(PHONE, Help.phone);
        assertEquals(PASSWORD, Help.password);
        assertEquals("300000", Help.amount);
        assertHttps("CustomerCheckIdentify.php");
    }

    @Test
    public void oldVersionOpensTheUpdateScreen() {
        MainActivityGuide activity = Robolectric.buildActivity(MainActivityGuide.class).setup().get();
        assertEquals(MainActivityUpdateProgram.class.getName(), nextScreen(activity));
        assertTrue(ShadowToast.showedToast("لطفا نرم افزار خود را بروز نمایید"));
    }
}
