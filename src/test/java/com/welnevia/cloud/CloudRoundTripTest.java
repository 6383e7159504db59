/*
 * Joins a cloud end and a client end over a MemoryChannel pair in one JVM, so requests from
 * CloudSender reach ClientReceiver and answers from ClientSender reach CloudReceive before the
 * sending call returns. join() installs the CloudSender as the manager's static sender and a
 * CloudReceive as its receiver by reflection, then hooks a ClientReceiver to the client end.
 * Listeners made by note() and the inline callbacks append to heard, so each test asserts the
 * exact order of callbacks. The tests cover exit, a failed init, login and logout with the
 * login-state query, pay answers, and the properties sent after the agreement.
 */
package com.welnevia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.Common;
import com.selteto.common.OnInitCallback;
import com.selteto.common.OnLoginCallback;
import com.selteto.common.OnPayCallback;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.UserInfo;
import com.welnevia.WelneVia;
import com.welnevia.cloud.client.ClientReceiver;
import com.welnevia.cloud.client.ClientSender;
import com.welnevia.cloud.cloud.CloudReceive;
import com.welnevia.cloud.cloud.CloudSender;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud end (CloudSender, CloudReceive, the manager's pair) and the client end (ClientReceiver) in one JVM. */
@RunWith(RobolectricTestRunner.class)
public class CloudRoundTripTest extends SdkTestSupport {
    /**
     * The code and message the client end answers with when it cannot carry out a request, joined
     * as the callbacks below join them.
     */
    private static final String NOT_SUPPORTED = "3000 功能不支持";
    /**
     * Entries arrive in callback order; they are strings except the UserInfo a successful login
     * adds.
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * The cloud end of the pair; what the client end sends is kept in its received list.
     */
    private MemoryChannel cloud;
    private MemoryChannel client;
    private CloudSender cloudSender;

    @Before
    public void join() throws Exception {
        // pair[0] serves as the cloud end and pair[1] as the client end; each delivers to the
        // other's listener on the calling thread.
        MemoryChannel[] pair = MemoryChannel.pair();
        cloud = pair[0];
        client = pair[1];
        cloudSender = new CloudSender(cloud);
        // Set on the static field so code sending through the manager uses this cloud sender.
        setStatic(CloudGameManager.class.getName(), "mSender", cloudSender);
        Field receiver = CloudGameManager.class.getDeclaredField("mReceiver");
        receiver.setAccessible(true);
        receiver.set(CloudGameManager.get(), new CloudReceive(cloud, null));
        // The instance is not kept: it must hook itself to the client end when built, as every
        // test relies on it answering requests.
        new ClientReceiver(client);
        // An accepted agreement is then noted as "agreement".
        CloudGameManager.get().agreementListener = note("agreement");
    }

    /** Notes the name on completion, and the name with the code and message on error. */
    private WelneViaListener<Void> note(String name) {
        return new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                heard.add(name);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                heard.add(name + " " + errorCode + " " + errorMsg);
            }
        };
    }

    @Test
    public void exitAnsweredZeroReachesExitListener() {
        WelneVia.getInstance().setExitListener(note("exit"));
        cloudSender.exit();
        // The client's answer to EXIT, stated 0, is the last message the cloud end received.
        assertEquals("{\"type\":\"EXIT\",\"stated\":0}", cloud.last());
        // Once through CloudReceive, once from the client's own Sdk.exit: both ends share one WelneVia here.
        assertEquals(Arrays.asList("exit", "exit"), heard);
    }

    @Test
    public void failedInitAnswerReachesOnFail() {
        CloudGameManager.get().initListener = new OnInitCallback() {
            @Override
            public void onComplete() {
                heard.add("init");
            }

            @Override
            public void onSplashEnd() {
            }

            @Override
            public void onFail(int state, String msg) {
                heard.add(state + " " + msg);
            }
        };
        // The arguments are function, stated, payload, error code and message; code 7 and its
        // message reach onFail as state and msg.
        new ClientSender(client).answer(Type.Fun.INIT, Type.Stated.FAILED, null, 7, "init failed");
        assertEquals(Arrays.asList("7 init failed"), heard);
    }

    @Test
    public void loginAnswersReachLoginCallbackAndIsLogin() throws Exception {
        WelneVia.getInstance().setLoginCallback(new OnLoginCallback() {
            @Override
            public void onComplete(UserInfo userInfo) {
                heard.add(userInfo);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add(code + " " + msg);
            }
        });
        WelneVia.getInstance().setLogoutListener(note("logout"));
        // The client end answers a type-0 login as not supported, which gives the single failure
        // entry checked next.
        cloudSender.login(0);
        assertEquals(Arrays.asList(NOT_SUPPORTED), heard);
        assertFalse(isLogin());

        JSONObject user = new JSONObject().put("isGuest", false).put("realAuth", true).put("accountType", "phone")
                .put("userID", "u1").put("openId", "o1").put("token", "t1").put("mobile", "m1").put("mobileAccount", "ma1")
                .put("deviceId", "d1").put("userName", "n1").put("extra", "e1").put("channelUserId", "c1").put("isNew", true);
        new ClientSender(client).answer(Type.Fun.LOGIN, Type.Stated.SUCCESS, user, 0, null);
        // Index 1, since index 0 holds the earlier not-supported failure.
        UserInfo info = (UserInfo) heard.get(1);
        // The login answer also stores the user as Common's user info, the very same object.
        assertSame(info, Common.get().getUserInfo());
        assertEquals("u1 o1 t1 m1 ma1 d1 n1 e1 c1 phone", String.join(" ", info.getUserID(), info.getOpenId(), info.getToken(),
                info.getMobile(), info.getMobileAccount(), info.getDeviceId(), info.getUserName(), info.getExtra(),
                info.getChannelUserId(), info.getAccountType()));
        assertTrue(info.getRealAuth() && !info.getIsGuest() && info.isNew());
        assertTrue(isLogin());
        // The analytics logout leaves the player logged in.
        cloudSender.taLogout();
        assertTrue(isLogin());
        new ClientSender(client).answer(Type.Fun.LOGOUT, Type.Stated.SUCCESS, null, 0, null);
        // subList from 2 skips the two login entries, so only the logout listener's note may
        // follow.
        assertEquals(Arrays.asList("logout"), heard.subList(2, heard.size()));
        assertFalse(isLogin());
        // Logging in again gives a logged-in state from which the agreement reset below can be
        // seen.
        new ClientSender(client).answer(Type.Fun.LOGIN, Type.Stated.SUCCESS, user, 0, null);
        assertTrue(isLogin());
        // A new agreement forgets the login call until the game logs in again.
        cloudSender.acceptAgreement(false);
        assertFalse(isLogin());
    }

    /** The client asks with OTHER code 4; the cloud end answers it at once. */
    private boolean isLogin() throws Exception {
        // Sent from the client end, so it reaches CloudReceive, which answers at once;
        // client.last() is therefore the reply right after this call.
        client.onSend("{\"type\":\"OTHER\",\"params\":{\"code\":4}}");
        JSONObject params = new JSONObject(client.last()).getJSONObject("params");
        assertEquals(4, params.getInt("code"));
        return params.getBoolean("is_login");
    }

    @Test
    public void payAnswersReachPayCallback() throws Exception {
        WelneVia.getInstance().setPayCallback(new OnPayCallback() {
            @Override
            public void onComplete(PaymentResult result) {
                heard.add("complete " + describe(result));
            }

            @Override
            public void onCancel(PaymentResult result) {
                heard.add("cancel " + describe(result));
            }

            @Override
            public void onFail(PaymentResult result, PaymentError error) {
                heard.add("fail " + describe(result) + " " + error.getCode() + " " + error.getMessage());
            }
        });
        OrderInfo order = new OrderInfo();
        order.setCpOrderId("cp1");
        order.setItemId("i1");
        order.setItemName("n1");
        order.setItemDesc("d1");
        order.setCallBackUrl("https://cb.example/pay");
        order.setCurrency("CNY");
        order.setMoney(600);
        order.setCoin(60);
        order.setNum(2);
        order.setExtra("x1");
        order.setSign("g1");
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerId("s1");
        cloudSender.pay(order, role);
        // The order goes out under params.order; the expected string fixes the field names and
        // their order, with slashes escaped by org.json.
        assertEquals("{\"cpOrderId\":\"cp1\",\"itemId\":\"i1\",\"itemName\":\"n1\",\"itemDesc\":\"d1\","
                + "\"callBackUrl\":\"https:\\/\\/cb.example\\/pay\",\"money\":600,\"currency\":\"CNY\",\"coin\":60,"
                + "\"num\":2,\"extra\":\"x1\",\"sign\":\"g1\"}",
                new JSONObject(client.last()).getJSONObject("params").getJSONObject("order").toString());
        // The cancel answer carries only cpOrderID, so in the expected entry the other text fields
        // are empty and money is 0.
        new ClientSender(client).answer(Type.Fun.PAY, Type.Stated.CANCEL, new JSONObject().put("cpOrderID", "cp2"), 0, null);
        // An order the game left without a cpOrderId still gets its answer.
        order.setCpOrderId(null);
        cloudSender.pay(order, role);
        // The first failure carries the order and role data; the answer to the order without a
        // cpOrderId carries none of them, only money 0.
        assertEquals(Arrays.asList("fail cp1 i1 CNY 600 r1 s1 " + NOT_SUPPORTED, "cancel cp2   0  ",
                "fail    0   " + NOT_SUPPORTED), heard);
    }

    private static String describe(PaymentResult r) {
        // Joins the fields in the fixed order the expected strings in the pay test use.
        return String.join(" ", r.getCpOrderId(), r.getItemId(), r.getCurrency(), String.valueOf(r.getMoney()), r.getRoleId(), r.getServerId());
    }

    @Test
    public void clientAgreementSendsWhatGetPropertiesReturns() throws Exception {
        // Nothing has been stored yet, because no agreement has gone through a client sender.
        assertEquals("", cloudSender.getProperties());
        ClientSender clientSender = new ClientSender(client);
        // With a ClientSender as the manager's sender, completing the agreement acts as the client
        // end would.
        setStatic(CloudGameManager.class.getName(), "mSender", clientSender);
        WelneVia.getInstance().acceptAgreementComplete();
        assertEquals(Arrays.asList("agreement"), heard);
        // The agreement is reported to the cloud end as a message whose params code is 3.
        assertEquals(3, new JSONObject(cloud.last()).getJSONObject("params").getInt("code"));
        // After that message the cloud end holds the client's properties, which include
        // "#os":"Android" and match the client sender's own.
        assertTrue(cloudSender.getProperties().contains("\"#os\":\"Android\""));
        assertEquals(clientSender.getProperties(), cloudSender.getProperties());
    }
}
