/*
 * Stamps analytics records with app-wide identity fields and hands them to a pluggable
 * UtEventSender, using one shared instance reached through getInstance. init stores the identity
 * values and the sender, and also wires the UtHelperProxy helper to forward its callbacks to that
 * sender. register and commitMonitor add the same ten common names, so register for a monitor
 * point should run before its first commitMonitor, while commitEvent adds its own separate set of
 * keys. Every public send path does nothing while no sender is set, so calls made before init, or
 * after an init with a null sender, are dropped.
 */
package com.youku.playerservice.statistics.proxy;

import android.text.TextUtils;

import com.youku.upsplayer.util.UtHelperProxy;

import java.util.Map;
import java.util.Set;

public class UtProxy {
  /**
   * The holder class is initialized on first access, so INSTANCE is built on the first getInstance
   * call; the public constructor still allows other, unshared instances.
   */
  public static final class SingletonHolder {
    public static final UtProxy INSTANCE = new UtProxy();

    public static UtProxy getInstance() {
      return SingletonHolder.INSTANCE;
    }
  }

  public interface UtEventSender {
    void commit(Map<String, String> props, Map<String, Double> measures);

    void register(Set<String> dimensions, Set<String> measures);

    void sendEvent(Map<String, String> props);
  }

  private static final int DEFAULT_EVENT_ID = 19999;
  /**
   * Static and public, so a new value applies to every later commitEvent on every instance; the
   * static block starts it at DEFAULT_EVENT_ID.
   */
  public static int eventId;
  public String appId = "";
  public String appVersion = "";
  public String ccode = "";
  public String clientIp = "127.0.0.1";
  public UtEventSender eventSender;
  public String utdid = "VKSObXAfTVQDAEb5aMBUVHxC";

  static {
    eventId = DEFAULT_EVENT_ID;
  }

  public UtProxy() {
    super();
  }

  public static UtProxy getInstance() {
    return SingletonHolder.getInstance();
  }

  /**
   * Needs a non-null, mutable props map whenever a sender is set, because the identity and event
   * keys are written into it before sending, overwriting a caller key of the same name such as
   * "page_name". With no sender, props is left unchanged.
   */
  public final void commitEvent(final String pageName, final String eventName, final String arg2, final Map<String, String> props) {
    if (this.eventSender != null) {
      props.put("ccode", this.ccode);
      props.put("app_id", this.appId);
      props.put("app_version", this.appVersion);
      props.put("client_ip", this.clientIp);
      props.put("utdid", this.utdid);
      props.put("app_key", null);
      props.put("page_name", pageName);
      props.put("event_id", String.valueOf(UtProxy.eventId));
      props.put("event_name", eventName);
      props.put("arg2", arg2);
      props.put("arg3", "0");
      this.eventSender.sendEvent(props);
    }
  }

  /**
   * Adds exactly the ten keys that register declares as dimensions, so a committed record matches
   * its registration. Like commitEvent, it overwrites same-named caller keys and mutates props.
   */
  public final void commitMonitor(final String pageName, final String point, final Map<String, String> props, final Map<String, Double> measures) {
    if (this.eventSender != null) {
      props.put("page", pageName);
      props.put("monitor_point", point);
      props.put("event_id", "65503");
      props.put("ccode", this.ccode);
      props.put("app_id", this.appId);
      props.put("app_version", this.appVersion);
      props.put("client_ip", this.clientIp);
      props.put("utdid", this.utdid);
      props.put("count", "1");
      props.put("noise", "0");
      this.eventSender.commit(props, measures);
    }
  }

  public final String getUtdid() {
    return this.utdid;
  }

  /**
   * ccode, appId and appVersion are always replaced, even by null, while an empty or null clientIp
   * or utdId keeps the current value. The helper receives the arguments as passed, not these
   * fallbacks.
   */
  public final void init(String ccode, String appId, String appVersion, String clientIp, String utdId, UtEventSender eventSender) {
    this.ccode = ccode;
    this.appId = appId;
    this.appVersion = appVersion;
    if (!TextUtils.isEmpty(clientIp)) {
      this.clientIp = clientIp;
    }

    if (!TextUtils.isEmpty(utdId)) {
      this.utdid = utdId;
    }

    this.eventSender = eventSender;
    if (this.eventSender != null) {
      // forwards the helper's callbacks to whichever sender is currently set
      UtHelperProxy.getInstance().init(ccode, appId, appVersion, clientIp, utdId, new UtHelperProxy.UtEventSender() {
        @Override
        public void commit(Map<String, String> props, Map<String, Double> measures) {
          // The sender is read at each callback. A later init with a null sender leaves this
          // callback registered with the helper, but it then drops every event.
          if (UtProxy.this.eventSender != null) {
            UtProxy.this.eventSender.commit(props, measures);
          }
        }

        @Override
        public void register(Set<String> dimensions, Set<String> measures) {
          if (UtProxy.this.eventSender != null) {
            UtProxy.this.eventSender.register(dimensions, measures);
          }
        }

        @Override
        public void sendEvent(Map<String, String> props) {
          if (UtProxy.this.eventSender != null) {
            UtProxy.this.eventSender.sendEvent(props);
          }
        }
      });
    }
  }

  /**
   * Adds the ten common names to the caller's dimensions set in place before forwarding, and a
   * name already present stays once. Nothing is added or forwarded while no sender is set.
   */
  public final void register(Set<String> dimensions, Set<String> measures) {
    if (this.eventSender != null) {
      dimensions.add("ccode");
      dimensions.add("page");
      dimensions.add("monitor_point");
      dimensions.add("event_id");
      dimensions.add("app_id");
      dimensions.add("app_version");
      dimensions.add("client_ip");
      dimensions.add("utdid");
      dimensions.add("count");
      dimensions.add("noise");
      this.eventSender.register(dimensions, measures);
    }
  }
}
