/*
 * Saves one user through a fresh AccountManager, then rebuilds the singleton to prove the data
 * reached disk: the user comes back by open id, by game id and through the uin to qbId map, the
 * token comes back empty, and markInvalid's flag survives another rebuild.
 */
package com.tencent.mtt.game.internal.account.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.util.model.GameUserInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** A new AccountManager, which reads its three encrypted files again. */
    public static AccountManager fresh() throws Exception {
        // Clearing the static instance field through reflection makes getInstance build a new
        // object, so each call starts from what is on disk.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AccountManager.getInstance();
    }

    @Before
    public void setUp() {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void usersIdMapsAndQbIdsReadBackAndMarkInvalidPersists() throws Exception {
        GameUserInfo user = new GameUserInfo();
        user.qbOpenId = "open1";
        user.qbId = "qb1";
        user.tencentUin = "uin1";
        user.tencentToken = "secret";
        fresh().saveUser("game1", user);

        AccountManager manager = fresh();
        assertEquals("qb1", manager.getUser("open1").qbId);
        // The token set before saving is not read back; the reloaded user holds an empty string.
        assertEquals("", manager.getUser("open1").tencentToken);
        assertEquals("open1", manager.getUserByGameId("game1").qbOpenId);
        assertEquals("qb1", manager.getQbId("uin1"));
        assertNull(manager.getUserByGameId("other"));

        manager.markInvalid("game1");
        // fresh() reloads, so a valid of 1 here shows that markInvalid wrote its change.
        assertEquals(1, fresh().getUser("open1").valid);
    }
}
