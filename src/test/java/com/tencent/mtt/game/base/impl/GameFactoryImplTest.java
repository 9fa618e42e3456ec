package com.tencent.mtt.game.base.impl;

import static org.junit.Assert.*;

import android.app.Activity;

import com.tencent.mtt.game.base.api.IGameFactory;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFactoryImplTest {
    @Test
    public void createsNewObjectsAndSharesServices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGameFactory factory = GameFactoryImpl.create();
        IGameFactory other = GameFactoryImpl.create();
        assertNotSame(factory.createPlugin(activity, "g1", null), other.createPlugin(activity, "g1", null));
        assertNotSame(factory.createPathProvider(activity), other.createPathProvider(activity));
        assertNotSame(factory.createDialog(activity), other.createDialog(activity));
        assertNotSame(factory.createWebView(activity), other.createWebView(activity));

        GameSystemImpl system = GameSystemImpl.getInstance();
        assertSame(system, factory.getSystemInfo());
        assertSame(system, other.getStatistics());
        assertSame(system, factory.getEnvironment());
        assertSame(system, other.getSecurity());
        assertSame(system, factory.getDeviceInfo());
        assertSame(system, other.getFileSystem());
        assertSame(GameResources.getInstance(), factory.getResources());
        assertSame(GameDownloader.getInstance(), other.getDownloader());
        assertSame(GamePluginManager.getInstance(), factory.getPluginManager());
        assertSame(GameCenterWupClient.getInstance(), other.getWupClient());
    }
}
