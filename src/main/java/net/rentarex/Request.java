package net.rentarex;

import java.util.UUID;

/**
 * 请求。
 */
public class Request {
    /**
     * Random id, used as the registry key and sent to the picker as "serviceId".
     */
    public final String id = UUID.randomUUID().toString(); // 唯一 id。
    public RequestOptions options; // 请求选项。
    public net.rentarex.ResponseCallback callback; // 请求的回调。
}
