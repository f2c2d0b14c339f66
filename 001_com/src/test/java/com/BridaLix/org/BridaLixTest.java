package com.BridaLix.org;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.estore.ui.CTEStoreSDKActivity;
import com.google.daemonservice.MMPayUtils;
import com.google.offers.GCOffers;
import com.google.purchase.OrderInfo;
import com.google.purchase.Purchase;
import com.google.purchase.mmsms.SmsPay;
import com.unicom.dcLoader.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

/** The pay shell as the engine drives it: start, buying on each route, dialogs and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBridaLix.class, ShadowBridaLix.ShadowIAPListener.class, ShadowBridaLix.ShadowQpayPayer.class})
public class BridaLixTest {
    // Shared recording list from the shadow. setUp clears it so each test sees only its own calls.
    private final List<String> calls = ShadowBridaLix.calls;
    private final TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.TELEPHONY_SERVICE);

    @Before
    public void setUp() {
        // Every static stub switch and result code lives across tests in the same JVM, so all are
        // reset here.
        calls.clear();
        MMPayUtils.qpayOnOff = 0;
        MMPayUtils.mmOnOff = 0;
        Purchase.nextInitCode = 101;
        Purchase.nextPayCode = 402;
        Purchase.orders.clear();
        Purchase.syncedOrders.clear();
        SmsPay.nextCode = 402;
        SMSPurchase.nextCode = 1200;
        Utils.nextCode = 2;
        CTEStoreSDKActivity.nextResultCode = 1;
    }

    /** Starts the pay screen on a SIM, then the engine sets the pay switch and starts the operator SDK. */
    private BridaLix startOn(int qpayOnOff, String simOperator) {
        shadowOf(tm).setSimOperator(simOperator);
        BridaLix game = Robolectric.buildActivity(BridaLix.class).setup().get();
        MMPayUtils.qpayOnOff = qpayOnOff;
        game.initOperatorSDK();
        // Cleared after init so assertions see only the calls made by the action under test.
        calls.clear();
        return game;
    }

    /** The engine buys item i; returns the latest toast once the billing answer is in. */
    private String buy(BridaLix game, int i) {
        game.brilaVik(i);
        // Billing answers are posted to the main looper, so it must be drained before the toast
        // appears.
        idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startHandsThePackageAndTheQpayPricesToTheEngine() {
        shadowOf(tm).setSubscriberId("46000123456789012");
        BridaLix game = Robolectric.buildActivity(BridaLix.class).setup().get();

        assertSame(game, BridaLix.mMain);
        // The 17-digit subscriber id is cut to its first 15 digits.
        assertEquals("460001234567890", BridaLix.IMSI);
        assertSame(game, GCOffers.getInstance().getContext());
        // The switch is set after setup, so only initOperatorSDK reads it.
        MMPayUtils.qpayOnOff = 2;
        game.initOperatorSDK();
        assertEquals(asList("packageInfo wb.gc.xmxx.zxb 1.0 1 游戏", "payParam 1", "prices [300, 600, 1000, 1500, 3000]"), calls);
    }

    @Test
    public void operatorInitPicksThePayTypeBySwitchAndSim() {
        BridaLix game = startOn(2, "");
        // Each row is switch value, SIM operator and expected payParam. For example, switch 1 with
        // no SIM gives 0, and switch 6 gives -1.
        String[][] routes = {
                {"0", "46000", "2"}, {"1", "46001", "5"}, {"0", "46003", "6"}, {"1", "", "0"},
                {"2", "46000", "1"}, {"3", "46000", "0"}, {"4", "", "5"}, {"5", "", "6"}, {"6", "46000", "-1"},
        };
        for (String[] r : routes) {
            MMPayUtils.qpayOnOff = Integer.parseInt(r[0]);
            shadowOf(tm).setSimOperator(r[1]);
            calls.clear();
            game.initOperatorSDK();
            // the operator routes read the five prices from their fee files
            assertEquals(r[0] + "/" + r[1], asList("payParam " + r[2], "prices [300, 600, 1000, 1500, 3000]"), calls);
        }
    }

    @Test
    public void qpayReportsAFailedPaymentAndAPaidOneResyncsEarlierOrders() throws Exception {
        BridaLix game = startOn(2, "");

        // Purchase defaults to 402, which is shown as a failure and logged with status 1.
        assertEquals("订购失败，错误码：402", buy(game, 0));
        assertEquals(asList("addCoin -1", "orderLog 0 300 300 1 402"), calls);

        calls.clear();
        Purchase.nextPayCode = 1001;
        Purchase.orders.add(new OrderInfo(1500, "1500", 1, "T1"));
        Purchase.orders.add(new OrderInfo(600, "600", 99, "T2"));
        assertEquals("订购成功", buy(game, 1));
        // Wait up to about 5 s for the background re-sync to record both orders.
        for (int i = 0; i < 500 && Purchase.syncedOrders.size() < 2; i++) {
            Thread.sleep(10);
        }
        // the re-sync runs on its own thread, beside the answer
        assertTrue(calls.remove("addOnceShop 1500 0"));
        assertEquals(asList("addCoin 1", "orderLog 0 600 600 0 1001"), calls);
        // Orders are synced in list order, each with its trade id and third field.
        assertEquals(asList("T1:1", "T2:99"), Purchase.syncedOrders);
        assertEquals(-1, game.getType());
    }

    @Test
    public void mmReportsACancelledOrderAndRefusesInAirplaneMode() {
        BridaLix game = startOn(0, "46000");

        SMSPurchase.nextCode = 1201;
        assertEquals("订购取消", buy(game, 0));
        assertEquals(asList("addCoin -1", "orderLog 6 MM00300 300 2 1201"), calls);

        calls.clear();
        // Airplane mode stops the buy before any engine call or order log.
        Settings.System.putInt(game.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertEquals("抱歉！飞行模式下无法支付！", buy(game, 1));
        assertEquals(asList(), calls);
    }

    @Test
    public void mmSmsOrderBugRouteReportsThePaidOrder() {
        BridaLix game = startOn(1, "46000");
        // With mmOnOff 2 the purchase goes through SmsPay, so SmsPay.nextCode decides the result.
        MMPayUtils.mmOnOff = 2;

        SmsPay.nextCode = 1001;
        assertEquals("订购成功", buy(game, 2));
        assertEquals(asList("addCoin 2", "orderLog 6 MM01000 1000 0 1001"), calls);
    }

    @Test
    public void uniWoReportsAFailedAndACancelledPayment() {
        BridaLix game = startOn(1, "46001");

        assertEquals("支付失败", buy(game, 3));
        assertEquals(asList("addCoin -1", "orderLog 7 UNIWO01500 1500 1 2"), calls);

        calls.clear();
        // Code 3 is shown as a cancel, with the SDK description appended after the colon.
        Utils.nextCode = 3;
        assertEquals("支付取消：支付取消", buy(game, 4));
        assertEquals(asList("addCoin -1", "orderLog 7 UNIWO03000 3000 2 3"), calls);
    }

    @Test
    public void priceWithoutFeeCodeIsSoldOut() {
        BridaLix game = startOn(4, "");
        // 200 has no fee code on this route, so the item is reported sold out and nothing is
        // logged.
        game.initArrayPrice(new int[] {200});

        assertEquals("此价格的礼包已经卖完！请选择其他礼包", buy(game, 0));
        assertEquals(asList("addCoin -1"), calls);
        assertEquals(-1, game.getType());
    }

    @Test
    public void noPayRouteShowsTheNoPayToast() {
        BridaLix game = startOn(3, "46000");

        assertEquals("抱歉！暂时无法支付！", buy(game, 0));
        assertEquals(asList(), calls);
    }

    @Test
    public void eStoreResultCodesEndPaidCancelledOrFailed() {
        BridaLix game = startOn(5, "");
        ShadowActivity screen = shadowOf(game);
        String[][] cases = {
                {"0", "支付成功，返回码：0", "addCoin 0", "0"},
                {"3", "支付取消，返回码：3", "addCoin -1", "2"},
                {"7", "支付失败，返回码：7", "addCoin -1", "1"},
        };
        for (String[] c : cases) {
            calls.clear();
            game.brilaVik(0);
            // eStore opens an activity for result. The price extra is in yuan, so 300 becomes "3".
            Intent order = screen.getNextStartedActivityForResult().intent;
            assertEquals(CTEStoreSDKActivity.class.getName(), order.getComponent().getClassName());
            assertEquals("CTE00300", order.getStringExtra("appcode"));
            assertEquals("3", order.getStringExtra("price"));
            screen.receiveResult(order, Activity.RESULT_OK, new Intent().putExtra("resultCode", Integer.parseInt(c[0])));
            idleMainLooper();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // Result 0 logs status 0, 3 logs status 2, and any other code logs status 1 with the
            // same code.
            assertEquals(asList(c[2], "orderLog 8 CTE00300 300 " + c[3] + " " + c[0]), calls);
        }
    }

    @Test
    public void exitAndSupportDialogs() {
        shadowOf(tm).setSubscriberId("460001234567890");
        BridaLix game = startOn(2, "");

        game.showSupportDlg();
        ShadowAlertDialog support = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("联系客服", support.getTitle());
        // The support text ends with the IMSI read at start.
        assertTrue(support.getMessage().toString().endsWith("IMSI :  460001234567890"));

        game.showExitAlert();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(exit).getTitle());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        // Cancelling the exit dialog sends nothing to the engine and keeps the activity open.
        assertEquals(asList(), calls);
        assertFalse(game.isFinishing());
        game.showExitAlert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(asList("exit"), calls);
        assertTrue(game.isFinishing());
    }

    @Test
    public void engineMessagesFromAnotherThreadRunOnTheMainThread() throws Exception {
        BridaLix game = startOn(2, "");

        Thread engine = new Thread() {
            public void run() {
                BridaLix.addCoinMsg(5);
                BridaLix.openUrlMsg("http://bbs.example/game");
                BridaLix.showWebPrizeMsg(1, 100);
            }
        };
        engine.start();
        engine.join();
        // Engine calls from another thread are queued, and nothing runs until the main looper is
        // drained.
        assertEquals(asList(), calls);
        idleMainLooper();

        // showWebPrizeMsg adds no recorded call here. openUrlMsg starts a browser intent instead.
        assertEquals(asList("addCoin 5"), calls);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://bbs.example/game"), page.getData());
    }

    @Test
    public void deviceInfoFallsBackFromImeiToMacToAndroidId() {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        shadowOf(tm).setDeviceId("865000000000001");
        // device_id prefers the IMEI, then the Wi-Fi MAC, then ANDROID_ID. The mac field is left
        // out when the MAC is unavailable.
        assertEquals("{\"mac\":\"02:11:22:33:44:55\",\"device_id\":\"865000000000001\"}", BridaLix.getDeviceInfo(app));
        shadowOf(tm).setDeviceId(null);
        assertEquals("{\"mac\":\"02:11:22:33:44:55\",\"device_id\":\"02:11:22:33:44:55\"}", BridaLix.getDeviceInfo(app));
        shadowOf(wifi).setMacAddress(null);
        assertEquals("{\"device_id\":\"a1b2c3\"}", BridaLix.getDeviceInfo(app));
    }
}
