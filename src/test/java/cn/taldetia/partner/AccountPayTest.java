/*
 * Runs bridge commands through PageTest's start and call helpers against a stub WeChat and
 * PayTask, checking each reply's JSON and the commands the stub recorded. start(boolean) sets up
 * the WeChat stub before the page starts, so every test calls it first. unpaid clears the Alipay
 * test result after each test so that a payment set in one test does not carry into the next.
 */
package cn.taldetia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.taldetia.partner.host.WeChat;
import cn.taldetia.partner.ui.MainActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, share and pay (account.*, find.navigateToMiniProgram, pay.requestPay) and the WeChat callbacks, as Start runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountPayTest extends PageTest
{
    /**
     * A complete wxpay order; the same string is used for the not-installed answer and for both
     * WeChat pay answers.
     */
    private static final String WXPAY = "{\"provider\":\"wxpay\",\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
            + "\"package\":\"Sign=WXPay\",\"timestamp\":\"1\",\"noncestr\":\"n\",\"sign\":\"s\"}";

    private void start(boolean weChat) throws Exception
    {
        // false passes null here, and the not-installed test depends on that.
        WeChat.install(weChat ? "installed" : null);
        start();
    }

    @After
    public void unpaid()
    {
        PayTask.setResultForTest(null);
    }

    @Test
    public void wxLoginGetsTheCodeThroughWXEntryActivity() throws Exception
    {
        start(true);
        JSONObject reply = call("account.wxLogin", "{}");
        // WeChat.received keeps commands in the order they were sent, so the last entry is the one
        // this call produced.
        assertEquals("command 1", WeChat.received.get(WeChat.received.size() - 1));
        assertEquals(0, reply.getIntValue("errCode"));
        assertEquals("code1", reply.getString("code"));
        // The callback activity has finished and the main page is in front again.
        assertTrue(program.current.get() instanceof MainActivity);
    }

    @Test
    public void withoutWeChatLoginAndWxpayShowTheToastAndAnswerNotInstalled() throws Exception
    {
        start(false);
        // Without WeChat, both login and wxpay answer error -100, and login also shows the
        // not-installed toast checked below.
        assertEquals(-100, call("account.wxLogin", "{}").getIntValue("error"));
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(-100, call("pay.requestPay", WXPAY).getIntValue("error"));
    }

    @Test
    public void setUserIdIsReportedToTheLogger() throws Exception
    {
        start(false);
        assertTrue(call("account.setUserId", "{\"userId\":\"u42\"}").getBooleanValue("success"));
        // The user id must appear in at least one message logged under the MPLogger tag.
        assertTrue(ShadowLog.getLogsForTag("MPLogger").stream().anyMatch(log -> log.msg.contains("u42")));
    }

    @Test
    public void shareSendsTheMessageWithTheLauncherIconAsThumbnailAndRefusesABadScene() throws Exception
    {
        start(true);
        // A successful share answers null rather than a reply object. The stub records the
        // thumbnail size, which the regex requires to be a positive byte count with no leading
        // zero.
        assertNull(call("account.share", "{\"scene\":\"WXSceneSession\",\"title\":\"t\",\"content\":\"c\",\"type\":0,\"href\":\"http://localhost/x\"}"));
        String sent = WeChat.received.get(WeChat.received.size() - 1);
        assertTrue(sent, sent.matches("command 2 thumb [1-9][0-9]* bytes"));
        // The favourite scene with type 1 answers -1, and an unsupported type 5 answers with the
        // errorMessage text.
        assertEquals(-1, call("account.share", "{\"scene\":\"WXSceneFavorite\",\"type\":1,\"content\":\"c\"}").getIntValue("error"));
        assertEquals("type not support.", call("account.share", "{\"scene\":\"WXSceneSession\",\"type\":5,\"content\":\"c\"}").getString("errorMessage"));
    }

    @Test
    public void navigateToMiniProgramLaunchesItInWeChat() throws Exception
    {
        start(true);
        assertNull(call("find.navigateToMiniProgram", "{\"appId\":\"gh_1\",\"path\":\"pages/index\",\"envVersion\":\"preview\"}"));
        String sent = WeChat.received.get(WeChat.received.size() - 1);
        // startsWith leaves the rest of the recorded argument list unchecked; the preview
        // envVersion must show up as 2.
        assertTrue(sent, sent.startsWith("launchWXMiniprogram [wx0000000000000000, gh_1, pages/index, 2"));
    }

    @Test
    public void alipayAnswersUnpaidUnlessTheTestPaysAndChecksItsParams() throws Exception
    {
        start(false);
        String order = "{\"provider\":\"alipay\",\"orderInfo\":\"app_id=1\"}";
        // With no result set, the order answers 6001; once a 9000 resultStatus is set, the same
        // order succeeds.
        assertEquals(6001, call("pay.requestPay", order).getIntValue("error"));
        PayTask.setResultForTest(Map.of("resultStatus", "9000", "result", "paid"));
        assertTrue(call("pay.requestPay", order).getBooleanValue("success"));
        // An alipay request without orderInfo answers -2, and an unknown provider answers -1.
        assertEquals(-2, call("pay.requestPay", "{\"provider\":\"alipay\"}").getIntValue("error"));
        assertEquals(-1, call("pay.requestPay", "{\"provider\":\"paypal\"}").getIntValue("error"));
    }

    @Test
    public void wxpayAnswersThroughWXPayEntryActivity() throws Exception
    {
        start(true);
        // Before answerPay is called, the stub's pay answer turns into error -2; after
        // WeChat.answerPay(0), the next request succeeds and the main page is back in front.
        JSONObject cancelled = call("pay.requestPay", WXPAY);
        assertEquals("command 5", WeChat.received.get(WeChat.received.size() - 1));
        assertEquals(-2, cancelled.getIntValue("error"));
        WeChat.answerPay(0);
        assertTrue(call("pay.requestPay", WXPAY).getBooleanValue("success"));
        assertTrue(program.current.get() instanceof MainActivity);
    }
}
