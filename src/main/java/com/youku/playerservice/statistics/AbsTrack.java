/*
 * An empty abstract base; it declares no members for tracks to share.
 */
package com.youku.playerservice.statistics;

public abstract class AbsTrack {
}
