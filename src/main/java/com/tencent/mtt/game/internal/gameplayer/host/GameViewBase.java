/*
 * Abstract RelativeLayout base that only passes the context to its parent.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class GameViewBase extends RelativeLayout  {


	public GameViewBase(Context context) {
		super(context);
	}
	
}
