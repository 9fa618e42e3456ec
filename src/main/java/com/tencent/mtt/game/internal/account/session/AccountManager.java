/*
 * Keeps the known game users both in memory and on disk: user records keyed by qbOpenId, a map
 * from game id to qbOpenId, and a map from tencentUin to qbId. The first getInstance builds the
 * singleton and loads all three maps from encrypted files in the app's files directory. Each save
 * rewrites a whole file from the current map. Listeners and the ready flag live only in memory,
 * and read or write failures are swallowed, so a damaged file leaves its map empty or partial.
 */
package com.tencent.mtt.game.internal.account.session;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.base.util.CryptoUtil;
import com.tencent.mtt.game.util.model.GameUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AccountManager {

	public interface AccountListener {
		void onChanged(String appId, String oldAccount, String newAccount);
	}

	private Map<String, GameUserInfo> users = Collections.synchronizedMap(new HashMap<String, GameUserInfo>());
	/**
	 * Maps a game id to a qbOpenId; getUserByGameId and markInvalid find a user through it.
	 */
	private Map<String, String> gameIds = Collections.synchronizedMap(new HashMap<String, String>());
	private Map<String, String> qbIds = Collections.synchronizedMap(new HashMap<String, String>());
	private Set<AccountListener> listeners = Collections.synchronizedSet(new LinkedHashSet<AccountListener>());
	private Context context;
	private volatile boolean ready;

	private static AccountManager instance = null;

	private AccountManager() {
		// The app context must be set in ContextHolder before the first getInstance, because the
		// file loads below use it at once.
		context = ContextHolder.getAppContext();
		loadUserInfo();
		loadIdMap();
		loadQbIdMap();
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private String toJson(Map<String, GameUserInfo> map) {
		JSONObject object = new JSONObject();
		// Iterating a copy of the keys lets other threads change the map meanwhile. A key removed
		// after the copy was taken gives a null value; the resulting exception is caught and that
		// entry is skipped.
		for (String key : map.keySet().toArray(new String[0])) {
			try {
				// Each user is stored as a JSON string inside the outer object, which is why
				// parseUserInfo parses optString a second time.
				object.put(key, map.get(key).toJson().toString());
			} catch (Exception e) {

			}
		}
		return object.toString();
	}

	/**
	 * Synchronized with readFile on this instance. The file is replaced with the encrypted bytes,
	 * and any failure is dropped without reaching the caller.
	 */
	private synchronized void writeFile(byte[] data, final String fileName) {
		try {
			File file = new File(context.getFilesDir(), fileName);
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				outputStream.write(CryptoUtil.encrypt(data));
			}
		} catch (Exception ignored) {

		}
	}

	private String toJsonStrings(Map<String, String> map) {
		JSONObject object = new JSONObject();
		for (String key : map.keySet().toArray(new String[0])) {
			try {
				object.put(key, map.get(key));
			} catch (Exception e) {

			}
		}
		return object.toString();
	}

	private void saveUserInfo() {
		String data = toJson(users);
		writeFile(data.getBytes(), "GameUserInfo.dat");
	}

	/**
	 * Returns null when the file is missing or when reading or decrypting throws; the load methods
	 * then keep their map as it is.
	 */
	private synchronized byte[] readFile(final String fileName) {
		byte[] data = null;
		try {
			File file = new File(context.getFilesDir(), fileName);
			if (file.exists()) {
				try (FileInputStream inputStream = new FileInputStream(file)) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					while (true) {
						int read = inputStream.read(buffer);
						if (read < 0) {
							break;
						}
						outputStream.write(buffer, 0, read);
					}
					outputStream.close();
					data = CryptoUtil.decrypt(outputStream.toByteArray());
				}
			}
		} catch (Exception ignored) {

		}
		return data;
	}

	private Map<String, GameUserInfo> parseUserInfo(String json) {
		Map<String, GameUserInfo> map = new HashMap<String, GameUserInfo>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> iterator = object.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String str = object.optString(key);
				// One bad entry ends the loop through the catch; the entries read before it stay
				// in the returned map.
				map.put(key, new GameUserInfo(new JSONObject(str)));
			}
		} catch (Exception e) {

		}
		return map;
	}

	private void loadUserInfo() {
		byte[] data = readFile("GameUserInfo.dat");
		if (data != null) {
			users.putAll(parseUserInfo(new String(data)));
		}
	}

	private Map<String, String> parseIdMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> iterator = object.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, object.optString(key));
			}
		} catch (Exception e) {

		}
		return map;
	}

	private void saveIdMap() {
		String data = toJsonStrings(gameIds);
		writeFile(data.getBytes(), "GameIdMap.dat");
	}

	private void loadIdMap() {
		byte[] data = readFile("GameIdMap.dat");
		if (data != null) {
			gameIds.putAll(parseIdMap(new String(data)));
		}
	}

	// save and load useid map
	private void saveQbIdMap() {
		String data = toJsonStrings(qbIds);
		writeFile(data.getBytes(), "GameQBIdMap.dat");
	}

	// save and load useid map
	private void loadQbIdMap() {
		byte[] data = readFile("GameQBIdMap.dat");
		if (data != null) {
			qbIds.putAll(parseIdMap(new String(data)));
		}
	}

	public GameUserInfo getUser(String qbOpenId) {
		return users.get(qbOpenId);
	}

	public void addListener(AccountListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void saveUser(String gameId, GameUserInfo user) {
		// An empty gameId, a null user or an empty qbOpenId makes the call a silent no-op.
		if (TextUtils.isEmpty(gameId) || user == null || TextUtils.isEmpty(user.qbOpenId)) {
			return;
		}
		// The token is blanked on the caller's own object before it is cached. It is therefore
		// never written to disk, and the caller's copy loses it as well.
		user.tencentToken = "";
		gameIds.put(gameId, user.qbOpenId);
		users.put(user.qbOpenId, user);

		qbIds.put(user.tencentUin, user.qbId);

		// All three files are rewritten on every save, even when only one map changed.
		saveUserInfo();
		saveIdMap();
		saveQbIdMap();
	}

	public void notifyListeners(String appId, String oldAccount, String newAccount) {
		// Iterates a snapshot array, so a listener may add or remove listeners from onChanged
		// without disturbing this loop.
		for (AccountListener listener : listeners.toArray(new AccountListener[0])) {
			if (listener != null) {
				listener.onChanged(appId, oldAccount, newAccount);
			}
		}
	}

	public void importUsers(Map<String, GameUserInfo> users, Map<String, String> ids) {
		// Merges into the existing maps, replacing entries with the same key. qbIds is left as it
		// is, although its file is rewritten.
		this.users.putAll(users);
		this.gameIds.putAll(ids);
		saveUserInfo();
		saveIdMap();
		saveQbIdMap();
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public GameUserInfo getUserByGameId(String appId) {
		String qbOpenId = gameIds.get(appId);
		// Null when appId has no mapping or when the mapped openId has no user record.
		return getUser(qbOpenId);
	}

	public void clearListeners() {
		listeners.clear();
	}

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

	public void reset() {
		// Cached users and saved files survive; only the ready flag and the listeners are dropped.
		ready = false;
		clearListeners();
	}

	public void markInvalid(String appId) {
		GameUserInfo user = getUserByGameId(appId);
		if (user != null) {
			user.valid = 1;
			saveUserInfo();
		}
	}

	public String getQbId(String uin) {
		return qbIds.get(uin);
	}

	public boolean isReady() {
		return ready;
	}
}
