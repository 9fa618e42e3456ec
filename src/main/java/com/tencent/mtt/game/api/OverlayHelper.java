package com.tencent.mtt.game.api;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.ValueCallback;

import com.tencent.mtt.external.R;
import com.tencent.mtt.game.base.api.IGameDialog;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.internal.gameplayer.thread.MainThreadExecutor;

/**
 * Asks the user whether to download an engine before the player loads it.
 */
public class OverlayHelper {
	private Context context;

	public OverlayHelper(Context context) {
		this.context = context;
	}

	/**
	 * Shows the size in MB on the main thread (the loader asks from a worker) and answers callback
	 * with true to download, false to stop. The player asks only with the alternate form
	 * (download states 2 and 3), so it has one text.
	 */
	public void showLoadTip(final int bytes, boolean altForm, GameEngineListener.EngineCallback host,
			final ValueCallback<Boolean> callback) {
		// Dialogs have to be built on the main thread, so this work is posted to it.
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				IGameDialog dialog = GameFactoryImpl.create().createDialog(context);
				dialog.setTitle(context.getString(R.string.game_player_engine_download_title));
				// Float division keeps fractions: 5242880 bytes shows as 5.0 MB, and 524288 shows
				// as 0.5 where integer division would give 0.
				dialog.setMessage(context.getString(R.string.game_player_engine_download, bytes / 1024f / 1024f));
				dialog.setConfirmButton(context.getString(R.string.game_player_engine_download_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								// Only the two buttons call callback; this method has no other
								// path to it.
								callback.onReceiveValue(true);
							}
						});
				dialog.setCancelButton(context.getString(R.string.game_player_engine_download_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								callback.onReceiveValue(false);
							}
						});
				dialog.show();
			}
		});
	}
}
