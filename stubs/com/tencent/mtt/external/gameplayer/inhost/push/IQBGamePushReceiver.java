/*
 * Stand-in for the browser host's interface of the plug-in's push receiver (no member is called).
 */
package com.tencent.mtt.external.gameplayer.inhost.push;

public interface IQBGamePushReceiver {
}
