package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.tencent.mtt.game.fake.QBGamePlayerFakeBrigeActivityImpl;
import com.tencent.mtt.external.gameplayer.X5GamePlayerBridgeService;
import com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameHostServiceDelegateTest {
    static final Intent BIND = new Intent("com.tencent.tbs.gamesdk.ACTION_GAME_HOST_BRIDGE_SERVICE");

    @Test
    public void bindsTheEnvironmentForTheBridgeAction() {
        TestHost.install(RuntimeEnvironment.getApplication());
        Service service = Robolectric.setupService(X5GamePlayerBridgeService.class);
        assertSame(GameHostEnvironment.getInstance(), service.onBind(BIND));
        assertNull(service.onBind(new Intent("other")));
    }

    @Test
    public void delegatesThrowWithoutEnvironment() throws Exception {
        Field instance = GameHostEnvironment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Service service = Robolectric.setupService(X5GamePlayerBridgeService.class);
        assertThrows(IllegalStateException.class, () -> service.onBind(BIND));
        assertThrows(IllegalStateException.class, () -> new QBGamePlayerFakeBrigeActivityImpl(Robolectric.buildActivity(Activity.class).get()).onCreate(null));
    }
}
