/*
 * Starts the activity with the extra from_game_center set and clears the recorded native calls. It
 * then checks the channel helper's values, its login and logout answers and both forms of the pay
 * call, and that malformed pay and extra-data strings throw and add no native call.
 */
package com.JalroNex.DiabloLOL;

import static com.JalroNex.DiabloLOL.GameBridgeTest.awaitNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.NativeBLHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    @Before
    public void start() {
        Robolectric.buildActivity(DiabloLOL.class, new Intent().putExtra("from_game_center", true)).setup();
        NativeBLHelper.calls.clear();
    }

    @Test
    public void channelValuesAndGameCenter() throws Exception {
        assertEquals("11", BLChannelHelper.getPayType());
        assertTrue(BLChannelHelper.isU8MainApp());
        BLChannelHelper.jumpTo("forum");
        BLChannelHelper.showFeature("bbs");
        BLChannelHelper.showOPOOStartGameCenter();
        BLChannelHelper.isFromOPPOGameCenter();
        // Runs posted main-thread work so the earlier game-center calls have taken effect before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BLChannelHelper.isFromOPPOGameCenter1());
    }

    @Test
    public void loginFindsNoSignInAndLogoutAnswers() throws Exception {
        BLChannelHelper.u8SDKLogin();
        // Login reports code 5 with its message; logout's answer is expected as the second
        // recorded call, so login must record just one call before it.
        assertEquals("native onU8Result[5, login failed: no sign-in service]", awaitNative("onU8Result"));
        BLChannelHelper.u8SDKLogout();
        assertEquals("native onU8LoginOut[]", NativeBLHelper.calls.get(1));
    }

    @Test
    public void bothPayFormsAnswerAndShortPayFails() throws Exception {
        BLChannelHelper.u8SDKPay("p1,o9,e,1,600,Gem,r7,12,Hero,s3,Alpha");
        BLChannelHelper.u8SDKPay("p1,1,600,Gem,r7,12,Hero,s3,Alpha", "e", "o9");
        BLChannelHelper.u8SDKExtraData("2,r7,12,Hero,1000,2000,3,Alpha");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two pay calls answer; the extra-data call adds nothing.
        assertEquals("[native onU8PayResult[], native onU8PayResult[]]", NativeBLHelper.calls.toString());
        try {
            BLChannelHelper.u8SDKPay("p1,o9,e,1,600");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            BLChannelHelper.u8SDKExtraData("x,r7,12,Hero,1000,2000,3,Alpha");
            fail();
        } catch (NumberFormatException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Neither failing call may have posted a native call, even after the looper runs.
        assertFalse(NativeBLHelper.calls.size() > 2);
    }
}
