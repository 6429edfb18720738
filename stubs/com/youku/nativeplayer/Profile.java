// Stand-in for the Youku native player's profile (com.youku.nativeplayer, not served): the native
// player is not rebuilt, so initialising its profile only records it.
package com.youku.nativeplayer;

import android.content.Context;

public final class Profile {
    public static boolean USE_SYSTEM_PLAYER = false;
    public static String playerName;

    public static void initProfile(String name, Object profileParam, Context context) {
        playerName = name;
    }
}
