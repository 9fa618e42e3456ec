/*
 * Holds process-wide mutable settings as public statics. It picks the app id and environment name
 * from GameSystemImpl's game environment, where 0 means release and any other value means test.
 */
package com.tencent.mtt.game.outhost;

import com.tencent.mtt.game.base.impl.GameSystemImpl;

public class GameConfig{
    public static String openId =  "";
    public static String accessToken  = "";
    public static String sessionToken  = "";
    public static String serverUrl =  "";
    
    public static String CHANNEL_ID ="huyu_m-2001-android";
    public static String pfKeyName = "pfKey";
    public static String platform = "1";
    public static String appKey="";
    public static String appSecret="";
    
    
    /**
     * The environment is read on every call, so a later change to it changes the returned id.
     */
    public static String getAppId()
    {
        //游戏ID
        String strAppId = "";
        if (GameSystemImpl.getInstance().getGameEnv() == 0)
        {
        	strAppId = "YOUR_RELEASE_APP_ID";
        }
        else
        {
            strAppId = "YOUR_TEST_APP_ID";
        }
        return strAppId;
    }

    public static String getEnvName()
    {
        //环境名
        String env = "release";

        if(GameSystemImpl.getInstance().getGameEnv() != 0)
        {
            env = "test";
        }
        return env;
    }
}
