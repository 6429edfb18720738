package com.youku.playerservice.statistics;

/**
 * What an auto play carries; handed on with the play request.
 */
public class AutoPlayInfo {
}
