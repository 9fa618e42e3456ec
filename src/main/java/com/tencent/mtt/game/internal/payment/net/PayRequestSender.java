package com.tencent.mtt.game.internal.payment.net;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.base.impl.upload.GameHttpsSender;
import com.tencent.mtt.game.base.net.GameHttpsRequest;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Sends a pay request once more after its SSL handshake failed. A request that fails its
 * handshake again, or cannot be sent, goes to the listener.
 */
public class PayRequestSender {
    /**
     * Weak keys drop a request once nothing else holds it; the synchronized wrapper keeps add
     * atomic across threads.
     */
    private static final Set<GameHttpsRequest> resent =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<GameHttpsRequest, Boolean>()));

    /** Reports the request as failed to its own callback. */
    private static final ValueCallback<GameHttpsRequest> defaultListener = new ValueCallback<GameHttpsRequest>() {
        @Override
        public void onReceiveValue(GameHttpsRequest request) {
            // The request must have its callback set; for PayTask this reports result -1.
            request.getCallback().onRequestFailed(request);
        }
    };

    public static ValueCallback<GameHttpsRequest> getDefaultListener() {
        return defaultListener;
    }

    public static void resend(Activity activity, GameHttpsRequest request, ValueCallback<GameHttpsRequest> listener) {
        // add fails for a request already resent, so a request is sent again at most once and the
        // send is not tried the second time; a refused send goes to the listener too.
        if (!resent.add(request) || !GameHttpsSender.send(request)) {
            listener.onReceiveValue(request);
        }
    }
}
