package com.youku.playerservice.data.request;

/**
 * The UPS proxy a request goes through; handed from the play request to the play info.
 */
public class UpsProxyInfo {
}
