package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.guoxue.MainActivity;
import com.zaldevel.guoxue.WelcomeActivity;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** What every test shares: the stub server on the configured address, and waiting for the app's threads. */
public final class App {
    private App() {}

    /** The stub server at BaseConstants.App_HomePage (surefire sets guoxue.home), started once per JVM. */
    public static StubServer server() throws Exception {
        return StubServer.start(URI.create(System.getProperty("guoxue.home", "http://127.0.0.1:8090/")).getPort());
    }

    /** Starts MainActivity as the launcher does and lets its welcome screen return RESULT_OK, as on a device. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent welcome = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Activity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertTrue(until(w::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        shadowOf(main.get()).receiveResult(welcome, Activity.RESULT_OK, null);
        return main;
    }

    /** Stores a logged-in user the way the app stores one (SaveUserMember). */
    public static void login(String id, String rank) {
        XmlGetRegAppLogin user = new XmlGetRegAppLogin();
        user.SysID = id;
        user.UserName = "u" + id;
        user.UserRank = rank;
        user.TheIssue = "I";
        user.IfSendWealth = "0";
        BaseApplication.getInstance().SaveUserMember(user);
    }

    /** Idles the main looper (and its clock) until cond holds; false after about ten seconds. */
    public static boolean until(Callable<Boolean> cond) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (Boolean.TRUE.equals(cond.call())) return true;
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
