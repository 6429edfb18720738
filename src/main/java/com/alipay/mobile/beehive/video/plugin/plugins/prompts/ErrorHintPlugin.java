/*
 * Shows a centered error message that also works as a retry button, and hides it at creation.
 * setErrorHint builds the message from a built-in string chosen by the error code, adds the
 * subcode, and may then replace the result with a message from the remote config, parsed by
 * getErrorHintFromConfig. The message is kept in errorHint. If it is set before inflation,
 * viewInflated applies it; if it is set afterwards, it is written to the view directly. Tapping
 * the view runs the replay operation, which stops the player, plays again and notifies the player
 * listener, and then hides the prompt.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Arrays;

/**
 * 错误提示视图
 */
public class ErrorHintPlugin extends BaseUIPlugin {
    /**
     * The last message that was built. While it is null, viewInflated leaves the layout's own text
     * in place.
     */
    public String errorHint;
    public TextView errorHintText;

    public ErrorHintPlugin(Context context) {
        super(context);
    }

    public ErrorHintPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorHintPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 没有对外参数
     */
    public static ErrorHintPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        ErrorHintPlugin errorHintView = new ErrorHintPlugin(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //默认居中
        lp.gravity = Gravity.CENTER;
        viewGroup.addView(errorHintView, lp);

        //隐藏提示
        errorHintView.hideControl(false);
        return errorHintView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_player_err_hint;
    }

    /**
     * Config shape: an "err" array of objects, each with a condition "c" and a message "m". The
     * first entry matches when the second '|'-separated field of "c" lists the decimal text of
     * code among its ','-separated codes. For example, code 404 matches a field "404,500", and
     * code 40 does not. Entries with an empty "m" are skipped, even when they match.
     */
    public static String getErrorHintFromConfig(String config, int code, int subCode, String defaultHint) {
        JSONObject json;
        String errorHint = null;
        String msg = null;
        String condition = null;
        try {
            // Malformed JSON throws, and the catch below handles it. errorHint then stays null,
            // and the method falls back to defaultHint.
            json = JSON.parseObject(config);
            if (json != null) {
                JSONArray errJson = json.getJSONArray("err");

                if (errJson != null && errJson.size() > 0) {
                    // Entries that are not JSON objects are skipped. Both "c" and "m" are read
                    // again for each entry.
                    for (Object obj : errJson) {
                        if (obj != null && obj instanceof JSONObject) {
                            JSONObject entry = (JSONObject)obj;
                            condition = entry.getString("c");
                            msg = entry.getString("m");

                            if (!TextUtils.isEmpty(condition)) {
                                // The pipe is escaped because split takes a regex. Only the field
                                // at index 1 is checked; the other fields are ignored here.
                                String[] vars = condition.split("\\|");
                                if (vars != null && vars.length >= 2) {
                                    String codes = vars[1];

                                    // Matching compares exact strings, so spaces count. In "404,
                                    // 500" the second token is " 500", which does not match code
                                    // 500.
                                    if (!TextUtils.isEmpty(codes) && Arrays.asList(codes.split(",")).contains(String.valueOf(code))) {
                                        if (!TextUtils.isEmpty(msg)) {
                                            errorHint = msg;
                                            // The loop stops at the first entry that matches and
                                            // has a non-empty message. Later entries are never
                                            // checked.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException("ErrorHintView", e);
        }

        // Only messages that contain "%d" are formatted, with subCode as the argument. If
        // formatting throws, the message is kept unformatted.
        if (!TextUtils.isEmpty(errorHint) && errorHint.contains("%d")) {
            try {
                // For example, "error %d" with subCode 7 becomes "error 7".
                errorHint = String.format(errorHint, subCode);
            } catch (Exception e) {
                LogUtils.logException("ErrorHintView", e);
            }
        }

        // An empty message or no match falls back to defaultHint. setErrorHint passes the built-in
        // text as defaultHint.
        if (TextUtils.isEmpty(errorHint)) {
            errorHint = defaultHint;
        }

        return errorHint;
    }

    public void setErrorHint(int code, int subCode) {
        LogUtils.logDebug("ErrorHintView", "setErrorHint, code=" + code + ", subCode=" + subCode);

        // Code -10000 selects the network-error text. Every other code gets the generic failure
        // text. subCode is always added in parentheses.
        int strId = (code == -10000) ?
                R.string.str_failed_network_error : R.string.str_failed_other_reason;
        // For example, code -10000 with subCode 3 gives the network-error string followed by
        // "(3)".
        errorHint = mContext.getResources().getString(strId);
        errorHint += "(" + subCode + ")";

        // The config service is looked up on each call. If it is null, the built-in text is kept.
        ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        if (configService != null) {
            String errInfo = configService.getConfig("BeeHive_VideoErrorInfo");
            LogUtils.logWarn("ErrorHintView", "setErrorHint, config=" + errInfo);

            if (!TextUtils.isEmpty(errInfo)) {
                // The built-in text is passed as the fallback, so it stays when the config has no
                // matching entry.
                errorHint = getErrorHintFromConfig(errInfo, code, subCode, errorHint);
                LogUtils.logDebug("ErrorHintView", "setErrorHint, after parse from config service, mErrorHint=" + errorHint);
            }
        }

        // Before inflation errorHintText is null. viewInflated applies the stored errorHint later.
        if (mInflated) {
            errorHintText.setText(errorHint);
        }
    }

    @Override
    public void viewInflated(Context context, View view) {
        errorHintText = (TextView) findViewById(R.id.tv_error_hint);

        // The whole root view is the tap target. A tap starts the replay first and then hides the
        // prompt.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOperListener) {
                    mOperListener.onReplay();
                }

                // The prompt is hidden even when no operation listener is set.
                hideControl(false);
            }
        });

        // The listener is installed during inflation, before any tap on the view can reach the
        // click handler.
        setupReplayListener(this);

        if (null != errorHint) {
            errorHintText.setText(errorHint);
        }
    }

    private void setupReplayListener(ErrorHintPlugin plugin) {
        plugin.setOperListener(new IPlayerPlugin.BaseOperListener() {
            @Override
            public final void onReplay() {
                // realStop runs before play, so play is called on a stopped player rather than on
                // a paused one.
                mPlayer.realStop(false);
                mPlayer.play();
                if (mPlayerListener != null) {
                    // Reports the replay to the host's player listener, if one is set.
                    mPlayerListener.playerToolbarAction("action_error_replay", Boolean.TRUE);
                }
            }
        });
    }
}
