/*
 * Stand-in for the browser host's interface of the plug-in's push dispatcher (no member is called).
 */
package com.tencent.mtt.external.gameplayer.inhost;

public interface IQBGamePushDispatcher {
}
