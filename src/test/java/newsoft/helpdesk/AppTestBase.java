package newsoft.helpdesk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import helpClass.AppController;
import helpClass.Help;
import helpdesk.stub.HelpDeskServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the web-service stand-in with the test's data and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "09120000001", PASSWORD = "secret1";
    protected HelpDeskServer server;
    /** The URLs of the requests the app's queue finished, as the app wrote them (before the server setting). */
    protected final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Lines added to src/test/resources/helpdesk-test.txt for this test class. */
    protected String extraData() {
        return "";
    }

    @Before
    public void startServer() throws Exception {
        Path data = tmp.newFolder("data").toPath();
        try (InputStream in = getClass().getResourceAsStream("/helpdesk-test.txt")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\n" + extraData() + "\n";
            Files.write(data.resolve("helpdesk.txt"), text.getBytes(StandardCharsets.UTF_8));
        }
        for (String name : new String[]{"law.pdf", "update.apk"})
            Files.copy(Paths.get("stubs/server/data", name), data.resolve(name));
        server = HelpDeskServer.start(0, data);
        System.setProperty("helpdesk.server", "http://127.0.0.1:" + server.port());
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> sent.add(request.getUrl()));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Help.phone = null;
        Help.password = null;
        Help.amount = "0";
        Help.fileUrl = "";
        TranslateUploadFragment.TranslateFileUrl = "";
    }

    @After
    public void stopServer() {
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty("helpdesk.server");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Volley answers on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Fails unless every request sent to the named service went out over https. */
    protected void assertHttps(String service) {
        synchronized (sent) {
            List<String> urls = new ArrayList<>();
            for (String url : sent) if (url.contains("/" + service)) urls.add(url);
            if (urls.isEmpty()) fail("nothing sent to " + service);
            for (String url : urls) if (!url.startsWith("https://")) fail(url);
        }
    }

    /**
     * Takes the step (e.g. a click that sends a request) while the service holds back its replies,
     * leaves the screen then shown with back, then lets the replies come and runs them; returns
     * the screen that was left.
     */
    protected Fragment leaveBeforeReply(Activity activity, Runnable step) {
        Fragment left;
        synchronized (server) { // the stand-in answers under this lock
            step.run();
            left = shown(activity);
            back(activity);
            try { // the screen is detached when its exit animation ends: end it now
                Method animating = Fragment.class.getDeclaredMethod("getAnimatingAway");
                animating.setAccessible(true);
                Animator exit = (Animator) animating.invoke(left);
                if (exit != null) exit.end();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        waitForReplies();
        return left;
    }

    /** Runs the main looper until every request sent has been answered and its reply has run. */
    protected static void waitForReplies() {
        waitFor("the replies", () -> {
            int[] pending = {0};
            AppController.getInstance().getRequestQueue().cancelAll(request -> {
                pending[0]++;
                return false;
            });
            return pending[0] == 0;
        });
    }

    /** Takes the step while the stand-in holds back its replies; then the user leaves the app before they come. */
    protected void leaveTheAppAfter(Activity activity, Runnable step) throws ReflectiveOperationException {
        synchronized (server) { // the stand-in answers under this lock
            step.run();
            leaveTheApp(activity);
        }
    }

    /** The user leaves the app (home key): the activity is paused and its state saved. */
    protected static void leaveTheApp(Activity activity) throws ReflectiveOperationException {
        Instrumentation app = (Instrumentation) get(activity, "mInstrumentation");
        app.callActivityOnPause(activity);
        app.callActivityOnSaveInstanceState(activity, new Bundle());
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The logged-in main screen, as after a login of the seeded customer. */
    protected MainActivity loggedIn(String amount) {
        Help.phone = PHONE;
        Help.password = PASSWORD;
        Help.name = "مشتری یک";
        Help.amount = amount;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a menu item of MainActivity and returns the fragment it shows. */
    protected static Fragment menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return shown(activity);
    }

    protected static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Clicks a view by id in the shown fragment and returns the fragment shown afterwards. */
    protected static Fragment click(Activity activity, int viewId) {
        shown(activity).getView().findViewById(viewId).performClick();
        idle();
        return shown(activity);
    }

    protected static void back(Activity activity) {
        View view = shown(activity).getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static LinearLayout mainLayout(Activity activity) {
        return (LinearLayout) shown(activity).getView().findViewById(R.id.mainLayout);
    }

    /** The first view under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) fail("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    protected File file(String name, int size) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Answers the upload screen's file chooser as FilePicker does. */
    protected static void pick(Fragment upload, File file) {
        upload.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
    }

    protected static String credit(Activity activity) {
        return ((TextView) activity.findViewById(R.id.customerCredit)).getText().toString();
    }

    /** The card (the texts and buttons) of the listed order showing this text. */
    protected static View row(Activity activity, String text) {
        TextView t = findText(mainLayout(activity), text);
        if (t == null) fail("no row shows " + text);
        return (View) t.getParent();
    }

    /** The rating popup window opened last. */
    protected static View popup(Activity activity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--)
            if (views.get(i).findViewById(R.id.confirm) != null) return views.get(i);
        fail("no rating popup");
        return null;
    }

    /** A field of the stand-in's state (what the app changed there). */
    protected static Object get(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new NoSuchFieldException(name);
    }
}
