// Stand-in for the mPaaS framework's task scheduler (not served): one executor per schedule type.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.framework.service.CommonService;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskScheduleService extends CommonService {
    public enum ScheduleType { IO, NORMAL }

    private final Map<ScheduleType, ExecutorService> executors = new EnumMap<>(ScheduleType.class);

    public synchronized ExecutorService acquireExecutor(ScheduleType type) {
        return executors.computeIfAbsent(type, t -> Executors.newCachedThreadPool());
    }
}
