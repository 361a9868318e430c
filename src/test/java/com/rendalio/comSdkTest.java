/*
 * Exercises the channel SDK through comActivity's callNativeMethod, covering init and initSdk,
 * paying through PayActivity, the user center, account creation and logout, a reward claimed at
 * onGameStart, and the AIHelp calls. setUp resets the static state shared between tests: Unity's
 * received list, the billing fake and the signed-in user. It also registers a Play services
 * package, and each test then calls launch. Replies to Unity can follow server round trips, so
 * toUnity polls the main looper until a message with the action arrives and then returns the
 * newest one.
 */
package com.rendalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.brarorio.ast.hwsdk.activity.center.UserCenterActivity;
import com.brarorio.ast.hwsdk.activity.pay.PayActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.normerix.core.ChannelManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** The channel SDK through the launcher activity, as Android starts it and Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class comSdkTest {
    private comActivity activity;
    /**
     * This recorder is shared by the whole run, so tests read only the entries after a size taken
     * before their call.
     */
    private SdkServer server;

    /** A phone with Play services, as the game finds it at start. */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        UnityPlayer.received.clear();
        BillingClient.resetForTest();
        // Clears any signed-in user left by an earlier test.
        UserManager.userInfo = null;
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    private void launch() {
        activity = Robolectric.buildActivity(comActivity.class).setup().get();
        // Messages to Unity go to object Sdk, method OnMessage; initSdk then sets up the SDK, as
        // the next test checks.
        call("{\"action\":\"init\",\"gameObjectName\":\"Sdk\",\"functionName\":\"OnMessage\"}");
        call("{\"action\":\"initSdk\"}");
    }

    private void call(String json) {
        activity.callNativeMethod(json);
    }

    /** The last message to Unity with this action, once one has come. */
    private static JSONObject toUnity(String action) throws JSONException {
        // Matches by substring on the serialized JSON, so the key and value must appear exactly as
        // "action":"name" with no spaces.
        String tag = "\"action\":\"" + action + "\"";
        TestSupport.await(() -> UnityPlayer.received.stream().anyMatch(m -> m.contains(tag)));
        List<String> all = UnityPlayer.received;
        // Scans from the newest message. The loop needs no end test because await has already
        // proved that a match exists.
        for (int i = all.size() - 1; ; i--) {
            if (all.get(i).contains(tag)) return new JSONObject(all.get(i));
        }
    }

    @Test
    public void initSdkTakesTheManifestSettingsAndTellsUnity() throws Exception {
        launch();
        // The AIHelp app id, key and domain are expected to arrive exactly as these strings.
        assertEquals("YOUR_AIHELP_APP_ID", AIHelpSupport.getAppId());
        assertEquals("YOUR_AIHELP_APP_KEY", AIHelpSupport.getAppKey());
        assertEquals("YOUR_AIHELP_DOMAIN", AIHelpSupport.getDomain());
        assertEquals("http://localhost:18093/", SdkInfoConfig.serverUrl);
        // The reply Unity gets has the action value "action" and a statusCode of "0".
        assertEquals("0", toUnity("action").getString("statusCode"));
    }

    @Test
    public void payStartsPayActivityWithTheFieldsAndItsResultsReachUnity() throws Exception {
        launch();
        UserManager.userInfo = UserInfo.fromJson(new JSONObject("{\"userId\":\"u1\"}"));
        // 990000 micro-units is 0.99, the amount expected in the createOrder form.
        BillingClient.addProductForTest("gems_60", "USD", 990000);
        // Makes the billing flow return OK, so the purchase completes inside PayActivity.
        BillingClient.setFlowResponseForTest(BillingClient.BillingResponseCode.OK);
        int orders = server.received("pay/createOrder").size();
        String pay = "{\"action\":\"pay\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"yx\":\"yx1\",\"gold\":\"60\",\"extra\":\"ex\",\"oneTime\":\"0\",\"product_name\":";
        call(pay + "\"gems_60\"}");
        // pay only starts PayActivity, so the test builds that activity itself to make its code
        // run.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(PayActivity.class, intent).setup();
        JSONObject paid = toUnity("pay");
        assertEquals("1", paid.getString("statusCode"));
        assertEquals("gems_60", new JSONObject(paid.getString("purchaseData")).getString("productId"));
        Map<String, String> order = server.received("pay/createOrder").get(orders);
        // Checks only the form's values, so the assertion holds whatever field names carry them.
        assertTrue(order.values().containsAll(List.of("gems_60", "s1", "r1", "yx1", "60", "ex", "0", "0.99")));

        UnityPlayer.received.clear();
        // An unknown product fails with statusCode "-1" and the cannot_get_item string as its
        // message.
        call(pay + "\"unknown\"}");
        Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        JSONObject failed = toUnity("pay");
        assertEquals("-1", failed.getString("statusCode"));
        int cannotGetItem = activity.getResources().getIdentifier("cannot_get_item", "string", activity.getPackageName());
        assertEquals(activity.getString(cannotGetItem), failed.getString("message"));
    }

    @Test
    public void showUserCenterOpensTheUserCenter() {
        launch();
        call("{\"action\":\"showUserCenter\"}");
        assertEquals(UserCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newAccountsFromUnityAndFromTheUserCenterReachUnityAndLogoutDropsTheUser() throws Exception {
        launch();
        call("{\"action\":\"newAccount\"}");
        JSONObject made = toUnity("newAccount");
        assertEquals("1", made.getString("statusCode"));
        assertEquals(UserManager.userInfo.getUserId(), made.getString("userId"));
        // Exactly one newAccount message is sent, so the account is announced once.
        assertEquals(1, UnityPlayer.received.stream().filter(m -> m.contains("\"action\":\"newAccount\"")).count());

        call("{\"action\":\"logout\"}");
        assertNull(UserManager.userInfo);
        // Logout clears the user and reports statusCode "6".
        assertEquals("6", toUnity("logout").getString("statusCode"));

        // With nobody signed in, New game in the user center makes the account at once.
        UnityPlayer.received.clear();
        call("{\"action\":\"showUserCenter\"}");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Finds each button by its id name and idles the looper after each click, so posted work
        // runs before the next click.
        for (String button : List.of("newgame_layout", "continue_layout")) {
            center.findViewById(center.getResources().getIdentifier(button, "id", center.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        made = toUnity("newAccount");
        assertEquals("1", made.getString("statusCode"));
        assertEquals(UserManager.userInfo.getUserId(), made.getString("userId"));
    }

    @Test
    public void aRewardOwnedAtStartIsClaimedAtOnGameStartWithTheRole() throws Exception {
        // 4990000 micro-units is 4.99, one of the values expected in the claim.
        BillingClient.addProductForTest("prereg_gift", "USD", 4990000);
        String reward = "{\"productId\":\"prereg_gift\",\"purchaseToken\":\"owned-at-start\"}";
        BillingClient.addOwnedPurchaseForTest(new Purchase(reward, "sig"));
        int sent = server.received("pay/preRegister").size();
        launch();
        call("{\"action\":\"onGameStart\",\"playerId\":\"p1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"extra\":\"ex\",\"yx\":\"yx1\"}");
        // Waits for both the claim request and the consume, since both finish asynchronously.
        TestSupport.await(() -> server.received("pay/preRegister").size() > sent && BillingClient.ownedPurchasesForTest().isEmpty());
        assertTrue(server.received("pay/preRegister").get(sent).values().containsAll(List.of("s1", "r1", "ex", "yx1", "prereg_gift", "4.99", reward)));
        // The reward is claimed but is not sent to pay/google as an in-game order.
        assertTrue(server.received("pay/google").stream().noneMatch(m -> reward.equals(m.get("purchaseData"))));
    }

    @Test
    public void supportUserInfoAndUnreadCountReachAIHelpAndUnity() throws Exception {
        launch();
        call("{\"action\":\"aiHelperSetUserName\",\"name\":\"Ann\",\"userId\":\"u1\",\"serverId\":\"s1\",\"tags\":\"vip\"}");
        UserConfig user = AIHelpSupport.getUserConfig();
        assertEquals(List.of("Ann", "u1", "s1", "vip"), List.of(user.getUserName(), user.getUserId(), user.getServerId(), user.getUserTags()));
        AIHelpSupport.setUnreadCountForTest(3);
        // An unread count of 3 reaches Unity as the text "cs_message_count":3 in the info field.
        assertEquals("\"cs_message_count\":3", toUnity("aiHelperInfoCallback").getString("info"));
    }

    @Test
    public void showElvaSetsTheHumanButtonByFlagAndAMissingKeyStopsBeforeTheService() throws Exception {
        launch();
        String elva = "{\"action\":\"aiHelperShowElva\",\"name\":\"Ann\",\"userId\":\"u1\",\"serverId\":\"s1\",\"configList\":\"a#b\",\"flag\":";
        call(elva + "1}");
        // A flag of 1 turns on the human support button in the bot page, and a flag of 2 turns it
        // off.
        assertTrue(AIHelpSupport.getConversationConfig().isAlwaysShowHumanSupportButtonInBotPage());
        call(elva + "2}");
        ConversationConfig shown = AIHelpSupport.getConversationConfig();
        assertFalse(shown.isAlwaysShowHumanSupportButtonInBotPage());
        // A direct dispatch with only name and flag throws JSONException, and the conversation
        // config set before stays the same object.
        assertThrows(JSONException.class, () -> ChannelManager.DispathMessage("aiHelperShowElva", new JSONObject("{\"name\":\"Ann\",\"flag\":1}")));
        assertSame(shown, AIHelpSupport.getConversationConfig());
    }
}
