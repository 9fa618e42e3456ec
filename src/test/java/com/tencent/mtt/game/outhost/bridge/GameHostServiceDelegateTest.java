package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.external.gameplayer.X5GamePlayerBridgeActivity;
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

    /** The host's bridge service. */
    public static class BridgeService extends Service {
        final GameHostServiceDelegate delegate = new GameHostServiceDelegate(this);

        public IBinder onBind(Intent intent) {
            return delegate.onBind(intent);
        }
    }

    @Test
    public void bindsTheEnvironmentForTheBridgeAction() {
        TestHost.install(RuntimeEnvironment.getApplication());
        Service service = Robolectric.setupService(BridgeService.class);
        assertSame(GameHostEnvironment.getInstance(), service.onBind(BIND));
        assertNull(service.onBind(new Intent("other")));
    }

    @Test
    public void delegatesThrowWithoutEnvironment() throws Exception {
        Field instance = GameHostEnvironment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Service service = Robolectric.setupService(BridgeService.class);
        assertThrows(IllegalStateException.class, () -> service.onBind(BIND));
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(X5GamePlayerBridgeActivity.class).create());
    }
}
