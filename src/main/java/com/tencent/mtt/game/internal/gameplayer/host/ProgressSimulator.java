/*
 * Fakes a 0–99 loading percentage on the main looper: each message-0 tick adds step to progress,
 * reports it to the listener and reposts itself after delay ms. The speed depends on the current
 * progress band and the declared stage, so progress races through stages already passed, moves
 * slowly in the current one and stalls at 99. setStage starts the loop on its first call, pause
 * and resume cancel or restart the queued tick, and STAGE_END stops reposting.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/***
 * 模拟游戏加载进度
 */
public class ProgressSimulator implements Handler.Callback{
	/**
	 * The ordering matters, because tick compares stages with < to tell passed stages from the
	 * current one.
	 */
	protected static final int STAGE_NONE = 0;
	protected static final int STAGE_IMFORATION_START = 1;
	protected static final int STAGE_PLUGIN_LOAD_START = 3;
	protected static final int STAGE_RUNTIME_LOAD_START = 5;
	protected static final int STAGE_RUNTIME_LOAD_END = 7;

	protected static final int STAGE_END = 9;
	
	private int level = 3;
	private int progress = 0;
	/**
	 * Below 15 percent tick never changes level, so it advances 1 every 10 ms.
	 */
	private int delay = 10;
	private int step = 1;

	private int stage = STAGE_NONE;
	
	private boolean paused;
	
	private Handler handler = new Handler(Looper.getMainLooper(), this);

	public static interface ProgressListener {
		public void onProgress(int progress);
	}
	
	private ProgressListener listener;
	
	
	/**
	 * Level 1 adds 2 every 10 ms, level 2 adds 1 every 2 s, level 3 adds 1 every 200 ms, and level
	 * 4 adds 0 every 2 s; any other value keeps the previous speed.
	 */
	private void applyLevel(int level) {
		switch (level) {    
		case 1:

			delay = 10;
			step = 2;
			break;
		case 2:

			delay = 2000;
			step = 1;
			break;
		case 3:

			delay = 200;
			step = 1;
			break;
		case 4:

			delay = 2000;
			step = 0;
			break;
			
		default:
			break;
		}
		this.level = level;
	}
	
	private void tick() {
		progress += step;
		
		if (listener != null) {
			listener.onProgress(progress);
		}
		
		// At 40 percent in STAGE_PLUGIN_LOAD_START it moves 1 per 200 ms; in a later stage it
		// races to catch up; before that stage it crawls.
		if (progress >= 15 && progress < 70) {
			if (stage < STAGE_PLUGIN_LOAD_START) {
				applyLevel(2);
			} else if (stage == STAGE_PLUGIN_LOAD_START) {
				applyLevel(3);
			} else {
				applyLevel(1);
			}
			
		} else if (progress >= 70 && progress < 95) {
			if (stage < STAGE_RUNTIME_LOAD_START) {
				applyLevel(2);
			} else if (stage == STAGE_RUNTIME_LOAD_START) {
				applyLevel(3);
			} else {
				applyLevel(1);
			}
		} else if (progress >= 95 && progress < 99) {
			applyLevel(2);
		} else if (progress >= 99) {
			// Clamped at 99, and level 4 keeps ticking without advancing.
			progress = 99;
			applyLevel(4);
		}
		if (stage != STAGE_END) {
			handler.sendEmptyMessageDelayed(0, delay);
		}
	}
	
	/**
	 * Cancels the queued tick only on the first pause.
	 */
	public void pause() {
		if (!paused) {
			handler.removeMessages(0);
		}
		paused = true;
	}
	
	public void setStage(int stage) {
		// Only the first move away from STAGE_NONE posts an immediate tick, unless paused; later
		// calls just change the speed bands.
		if (this.stage == STAGE_NONE && !paused) {
			handler.sendEmptyMessage(0);
		}
		this.stage = stage;
	}


	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public void resume() {
		// The queue is cleared first, so only one tick chain runs.
		if (paused  && this.stage != STAGE_NONE && this.stage != STAGE_END) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
		paused = false;
	}
	
	/**
	 * Rewinds to the start value of the current stage; STAGE_END keeps its value. The listener
	 * hears the new value only on the next tick.
	 */
	public void resetProgressByStage() {
		switch (stage) {
		case STAGE_NONE:
			progress = 0;
			break;
		case STAGE_IMFORATION_START:
			progress = 15;
			break;
		case STAGE_PLUGIN_LOAD_START:
			progress = 30;
			break;
		case STAGE_RUNTIME_LOAD_START:
			progress = 80;
			break;
		case STAGE_RUNTIME_LOAD_END:
			progress = 95;
			break;

		default:
			 
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			tick();
			return true;
		}
		return false;
	}
}
