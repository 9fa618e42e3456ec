/*
 * Stand-in for the browser host's BridgeActivityListener: told when the host's bridge activity resumes.
 */
package com.tencent.mtt;

public interface BridgeActivityListener {
    void onResumeState();
}
