package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What every test shares: the stub server on the configured address, and waiting for the app's threads. */
public final class App {
    private App() {}

    /** The stub server at BaseConstants.App_HomePage (surefire sets guoxue.home), started once per JVM. */
    public static StubServer server() {
        return StubServer.start(URI.create(System.getProperty("guoxue.home", "http://127.0.0.1:8090/")).getPort());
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
