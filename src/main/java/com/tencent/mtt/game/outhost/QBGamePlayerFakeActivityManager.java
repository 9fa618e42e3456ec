/*
 * Lazily created singleton that acts as a factory for the game player's fake activity, fake bridge
 * activity and fake bridge service wrappers, the push objects, and the input login window. Each
 * wrapper method builds a new object around the Activity or Service passed in.
 */
package com.tencent.mtt.game.outhost;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeActivity;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeActivityManager;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBridgeService;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBrigeAcitivity;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePushDispatcher;
import com.tencent.mtt.external.gameplayer.inhost.push.IQBGamePushReceiver;
import com.tencent.mtt.game.fake.QBGamePlayerFakeActivityImpl;
import com.tencent.mtt.game.fake.QBGamePlayerFakeBridgeServiceImpl;
import com.tencent.mtt.game.fake.QBGamePlayerFakeBrigeActivityImpl;
import com.tencent.mtt.game.push.QBGamePushDispatcherImpl;
import com.tencent.mtt.game.push.QBGamePushReceiverImpl;

/**
 * QBGamePlayerFakeActivityManager.java
 * 内容摘要     :生成QB游戏使用的假Activity、假BridgeActivity、假BridgeService、登录窗口及推送对象
 */
public class QBGamePlayerFakeActivityManager implements
		IQBGamePlayerFakeActivityManager
{
    /**
     * Returns a constant identifier string that does not depend on any runtime state.
     */
    public String getVersion()
    {
        return "20160628_185639";
    }

    private static QBGamePlayerFakeActivityManager instance;

    private QBGamePlayerFakeActivityManager()
    {

    }
    /**
     * Synchronized so that concurrent first calls create a single instance; with the private
     * constructor, this is the only way to get one.
     */
    public static synchronized IQBGamePlayerFakeActivityManager getInstance()
    {
        if (instance == null)
        {
            instance = new QBGamePlayerFakeActivityManager();
        }
        return instance;
    }
	public IQBGamePushDispatcher createQBGamePushDispatcher()
	{
		// Hands back whatever QBGamePushDispatcherImpl.getInstance returns, not a new object,
		// unlike the other create methods.
		return QBGamePushDispatcherImpl.getInstance();
	}

	public  IQBGamePushReceiver createQBGamePushReceiverImpl()
	{
		// Creates a new receiver on each call.
		return new QBGamePushReceiverImpl();
	}

	public IQBGamePlayerFakeBrigeAcitivity createQBPlayerFakeBrigeActivity(Activity activity)
	{
		return new QBGamePlayerFakeBrigeActivityImpl(activity);
	}

	public IQBGamePlayerFakeActivity createQBPlayerFakeActivity(Activity activity)
	{
		return new QBGamePlayerFakeActivityImpl(activity);
	}

	public IQBGamePlayerFakeBridgeService createQBPlayerFakeBridgeService(Service service)
	{
	    return new QBGamePlayerFakeBridgeServiceImpl(service);
	}


    /**
     * Builds a GameLoginWindow, which reads its callback index and login type from the host's
     * extras during construction.
     */
    public FunctionWindow createQBGameInputLoginWindow(Context context, FunctionWindowHost host) {
        return new GameLoginWindow(context, host);
    }
}
