// Stand-in for the Youku player utilities (com.youku.player.util, not served): the debug switches ("eggs").
package com.youku.player.util;

public final class PlayerEgg {
    private static final PlayerEgg INSTANCE = new PlayerEgg();
    private boolean useH265;

    public static PlayerEgg getInstance() {
        return INSTANCE;
    }

    public boolean isUseH265() {
        return useH265;
    }
}
