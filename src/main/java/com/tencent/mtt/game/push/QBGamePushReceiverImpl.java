package com.tencent.mtt.game.push;

import com.tencent.mtt.external.gameplayer.inhost.push.IQBGamePushReceiver;

/**
 * A push receiver for the host; the plug-in gives push no behaviour.
 */
public class QBGamePushReceiverImpl implements IQBGamePushReceiver {
}
