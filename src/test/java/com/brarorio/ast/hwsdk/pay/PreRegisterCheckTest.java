/*
 * Runs PreRegisterCheck.check with a role map against the shared server recorder and the billing
 * fake, and checks which owned purchases are claimed as pre-registration rewards and which are
 * consumed. A purchase carrying a profile id is not sent. The reward is sent with its price,
 * currency and role, and a purchase the server answers with 13001 stays owned. A reward owned
 * again after its claim gets 13006 and is consumed. Each check ends asynchronously, so progress is
 * read from log lines under the PreRegisterCheck tag.
 */
package com.brarorio.ast.hwsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.rendalio.TestSupport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PreRegisterCheckTest {
    /**
     * Role fields passed to check; roleId r1 is expected back in the claim the server receives.
     */
    private final Map<String, Object> role = Map.of("serverId", "s1", "roleId", "r1", "extra", "ex", "yx", "yx1");

    private static void own(String json) {
        BillingClient.addOwnedPurchaseForTest(new Purchase(json, "sig"));
    }

    private static List<String> owned() {
        // Owned purchases as their JSON strings, in the fake's order, so whole lists can be
        // compared with List.of.
        return BillingClient.ownedPurchasesForTest().stream().map(Purchase::getOriginalJson).collect(Collectors.toList());
    }

    private static long logged(String message) {
        // Counts exact message matches only, so an await can wait for the second occurrence of a
        // reply code rather than for any occurrence.
        return ShadowLog.getLogsForTag("PreRegisterCheck").stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void rewardIsClaimedOnceAndKeptOnOtherFailures() throws Exception {
        SdkServer server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        BillingClient.resetForTest();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The SDK's start re-delivers an in-game purchase owned then; once it is consumed, its check is done.
        own("{\"productId\":\"gem\",\"purchaseToken\":\"at-start\",\"obfuscatedProfileId\":\"O1\"}");
        AstGamePlatform.getInstance().init(app, "http://localhost:18093/");
        // Waits until the start-up purchase is consumed, so it cannot mix into the owned lists and
        // request counts below.
        TestSupport.await(() -> owned().isEmpty());
        // 4990000 micro-units is 4.99, the amount the claim is expected to carry.
        BillingClient.addProductForTest("reward", "USD", 4990000);
        String inGame = "{\"productId\":\"reward\",\"purchaseToken\":\"pre-bought\",\"obfuscatedProfileId\":\"O1\"}";
        String reward = "{\"productId\":\"reward\",\"purchaseToken\":\"pre-reward\"}";
        String unreadable = "{\"productId\":\"reward\"}"; // the server refuses it with 13001
        own(inGame);
        own(reward);
        own(unreadable);
        // The shared server records requests for the whole run, so only requests after this count
        // belong to this test.
        int before = server.received("pay/preRegister").size();
        PreRegisterCheck.check(app, role);
        // Two owned purchases left means the reward was consumed and the other two kept. The log
        // line shows the 13001 reply has come back.
        TestSupport.await(() -> logged("send pre-reg gift code:13001") == 1 && owned().size() == 2);
        List<Map<String, String>> sent = server.received("pay/preRegister");
        sent = sent.subList(before, sent.size());
        Map<String, String> claim = sent.stream().filter(m -> m.get("purchaseData").equals(reward)).findFirst().get();
        assertEquals("4.99", claim.get("amount"));
        assertEquals("USD", claim.get("currency"));
        assertEquals("r1", claim.get("roleId"));
        assertTrue(sent.stream().noneMatch(m -> m.get("purchaseData").equals(inGame)));
        // The fake keeps insertion order, so removing the reward leaves the in-game and unreadable
        // purchases in the order they were added.
        assertEquals(List.of(inGame, unreadable), owned());
        // Owned again, the reward already given is answered 13006 and consumed.
        own(reward);
        PreRegisterCheck.check(app, role);
        // The 13001 count reaches 2 because the unreadable purchase is still owned and is sent
        // again on the second check.
        TestSupport.await(() -> logged("send pre-reg gift code:13001") == 2 && logged("send pre-reg gift code:13006") == 1);
        // The unchanged list shows that the re-owned reward was consumed on the 13006 reply.
        assertEquals(List.of(inGame, unreadable), owned());
    }
}
