/*
 * Stand-in for the host's WUP transport. send() encodes the request's structs (their writeTo) into one
 * packet, hands the bytes to the stand-in game-center server, decodes the reply's structs (their readFrom)
 * through the request's class loader and calls the request's callback on a new thread. A request the
 * server cannot handle goes to onWUPTaskFail with status 500 and the reason.
 */
package com.tencent.mtt.base.wup;

import android.os.RemoteException;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPResponseBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WupTaskSender {
    /** The server the packets go to. */
    public static GameCenterServer server = new GameCenterServer();

    public static boolean send(final WUPRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WUPResponseBase response = null;
                try {
                    byte[] reply = server.handle(encode(request.getServerName(), request.getFuncName(), request.getParams()));
                    response = new WUPResponseBase(decode(new JceInputStream(reply), request.getClassLoader()));
                } catch (Exception e) {
                    request.setFailed(500, e.toString());
                }
                IWUPRequestCallBack callBack = request.getRequestCallBack();
                try {
                    if (callBack != null && response != null) {
                        callBack.onWUPTaskSuccess(request, response);
                    } else if (callBack != null) {
                        callBack.onWUPTaskFail(request);
                    }
                } catch (RemoteException e) {
                    // Only a cross-process callback throws this; these callbacks are in process.
                }
            }
        }, "wup-" + request.getFuncName()).start();
        return true;
    }

    /** A packet: server name (tag 0), function name (1), struct class names (2) and struct bytes (3) by key. */
    static byte[] encode(String serverName, String funcName, Map<String, Object> data) {
        HashMap<String, String> types = new HashMap<>();
        HashMap<String, byte[]> bodies = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            JceOutputStream body = new JceOutputStream();
            ((JceStruct) entry.getValue()).writeTo(body);
            types.put(entry.getKey(), entry.getValue().getClass().getName());
            bodies.put(entry.getKey(), body.toByteArray());
        }
        JceOutputStream os = new JceOutputStream();
        os.write(serverName, 0);
        os.write(funcName, 1);
        os.write(types, 2);
        os.write(bodies, 3);
        return os.toByteArray();
    }

    /** Reads a packet's structs, after its names, with classes from the given loader. */
    static Map<String, Object> decode(JceInputStream is, ClassLoader loader) throws ReflectiveOperationException {
        Map<String, String> types = is.read(Collections.singletonMap("", ""), 2, true);
        Map<String, byte[]> bodies = is.read(Collections.singletonMap("", new byte[0]), 3, true);
        HashMap<String, Object> data = new HashMap<>();
        for (Map.Entry<String, String> entry : types.entrySet()) {
            JceStruct struct = (JceStruct) Class.forName(entry.getValue(), true, loader).getDeclaredConstructor().newInstance();
            struct.readFrom(new JceInputStream(bodies.get(entry.getKey())));
            data.put(entry.getKey(), struct);
        }
        return data;
    }
}
