/*
 * Checks that the bridge's service and activity delegates refuse to work while the
 * GameHostEnvironment singleton is unset. The static instance field is set to null by reflection,
 * and then binding the service with the bridge action and calling onCreate on a new fake activity
 * delegate are each expected to throw IllegalStateException.
 */
package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mtt.game.fake.QBGamePlayerFakeBridgeServiceImpl;
import com.tencent.mtt.game.fake.QBGamePlayerFakeBrigeActivityImpl;
import com.tencent.mtt.external.gameplayer.X5GamePlayerBridgeService;
import com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameHostServiceDelegateTest {
    static final Intent BIND = new Intent("com.tencent.tbs.gamesdk.ACTION_GAME_HOST_BRIDGE_SERVICE");

    @Test
    public void delegatesThrowWithoutEnvironment() throws Exception {
        Field instance = GameHostEnvironment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static; no TestHost.install runs in this class,
        // so nothing sets it again.
        instance.set(null, null);
        QBGamePlayerFakeBridgeServiceImpl service = new QBGamePlayerFakeBridgeServiceImpl(Robolectric.setupService(X5GamePlayerBridgeService.class));
        // The service wrapper is built outside the lambda, so it is onBind, not construction, that
        // must throw.
        assertThrows(IllegalStateException.class, () -> service.onBind(BIND));
        assertThrows(IllegalStateException.class, () -> new QBGamePlayerFakeBrigeActivityImpl(Robolectric.buildActivity(Activity.class).get()).onCreate(null));
    }
}
