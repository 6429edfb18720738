// Stand-in for the beehive content-security center (not served): the frame detection algorithm is not
// here, so no frame is captured or judged. It takes the config (ConfigService "BeeHive_VideoPornDetectConfig")
// on the bus's init event and, when it enables native detection, runs the detection scheduler while the
// video plays (with no config, detection is off).
package com.alipay.mobile.beehive.contentsec;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.contentsec.config.VideoPornDetectConfig;
import com.alipay.mobile.beehive.contentsec.schedule.AlgoScheduler;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Arrays;

public class ContentSecCenter implements BeeEventBus.IEventListener, AlgoScheduler.IScheduleListener {
    public final VideoPornDetectConfig config = new VideoPornDetectConfig();
    public AlgoScheduler scheduler;
    public int taskRuns;

    public ContentSecCenter(BeeEventBus bus) {
        bus.register(Arrays.asList("beebus://consec/do_init", "beebus://playerinfo/player_playing",
                "beebus://playerinfo/player_paused", "beebus://playerinfo/player_stopped"), this);
    }

    @Override
    public boolean consumeEvent(PlayerEvent event) {
        switch (event.type) {
            case "beebus://consec/do_init":
                ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                        .findServiceByInterface(ConfigService.class.getName());
                String json = configService != null ? configService.getConfig("BeeHive_VideoPornDetectConfig") : null;
                if (json != null) {
                    config.loadFromJson(json);
                }
                if (config.enableNative) {
                    scheduler = new AlgoScheduler(this);
                    scheduler.setConfig(config);
                }
                LogUtils.logInfo("ContentSecCenter", "init " + event.data + ", " + config);
                return true;
            case "beebus://playerinfo/player_playing":
                if (scheduler != null) {
                    scheduler.setActivated(true);
                    scheduler.start();
                }
                return true;
            default:
                if (scheduler != null) {
                    scheduler.stop();
                }
                return true;
        }
    }

    @Override
    public void onTaskRun() {
        taskRuns++;
    }
}
