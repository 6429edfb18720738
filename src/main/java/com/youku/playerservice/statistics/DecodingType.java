/*
 * Two values naming whether video is decoded in hardware or software.
 */
package com.youku.playerservice.statistics;

public enum DecodingType {
    HARDWARE, SOFTWARE
}
