package com.zaldevel.guoxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.App;

/**
 * The README's start command: runs the app as Android would, with Robolectric as the host. Starts the stub
 * server, the Application and the launcher activity, passes the welcome and privacy screens as a first-time
 * user who agrees, opens each tab and prints what it shows. Not one of the tests (run only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        App.server();
        MainActivity main = App.startMain().get();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        if (privacy != null) {
            Activity yinsi = Robolectric.buildActivity(YinsiActivity.class, privacy).setup().get();
            System.out.println("== privacy: " + App.texts(yinsi.getWindow().getDecorView()));
            yinsi.findViewById(R.id.btnAgree).performClick();
        }
        int[] tabs = {R.id.rbTabHome, R.id.rbTabRecord, R.id.rbTabForum, R.id.rbTabMyself};
        int[] contents = {R.id.TabHome, R.id.TabRecord, R.id.TabForum, R.id.TabMyself};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            for (int k = 0; k < 40; k++) App.until(() -> true); // two seconds for the tab's requests
            System.out.println("== tab " + App.texts(main.findViewById(tabs[i])) + ": "
                    + App.texts(main.findViewById(contents[i])));
        }
    }
}
