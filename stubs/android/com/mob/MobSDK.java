// Stand-in for Mob's MobSDK (ShareSDK's core, not served on Maven Central): holds the application
// context that the sharing stand-in (OnekeyShare) starts Android's share sheet from.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
