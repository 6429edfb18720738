package net.rentarex;

import com.mpaas.tinyapi.ResponseModel;

/**
 * 可以处理请求及其响应的 Processor。
 */
public interface RequestListener {

    /**
     * 获取 Processor 关联的 key。
     *
     * @return Processor 关联的 key
     */
    String getKey();

    /**
     * Processor 是否就绪。
     *
     * @return true or false
     */
    boolean isReady();

    /**
     * 向 Processor 投递响应。
     *
     * @param response 响应
     */
    void deliver(ResponseModel response);

}
