/*
 * Full-screen translucent dialog that dims what is behind it and shows a bouncing icon above a
 * line of text. When the window first gains focus, it waits 200 ms and then loops an animator set
 * that lifts and squashes the icon. The set restarts itself from its end listener until it is
 * cancelled. The text can be replaced through setLoadingText.
 */
package com.tencent.mtt.game.outhost;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.R;

public class LoadingDialog extends Dialog {

	
	/**
	 * Main-looper handler used for the delayed start and for each loop restart, so the animators
	 * are always started on the UI thread.
	 */
	Handler handler;
	
	private TextView loadingText;
	ImageView iconView;
		
	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// The cast requires an Activity context; any other Context type throws ClassCastException
		// here.
		setOwnerActivity((Activity) context);
		handler = new Handler(Looper.getMainLooper());
		initLayout();
	}

	
	private static final int ICON_SIZE = ResUtils.dpToPx(64);
	private static final int ICON_MARGIN = ResUtils.dpToPx(20);

	private void initLayout() {
		RelativeLayout rlRoot = new RelativeLayout(getContext());
		rlRoot.setBackgroundColor(Color.parseColor("#00000000"));		
		
		Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Together with FLAG_DIM_BEHIND, 0.80 strongly darkens the content underneath, while the
        // root view itself stays fully transparent.
        layoutParams.dimAmount = 0.80f;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
        loadingText = new TextView(getContext());
        loadingText.setText("Loading...");
        // An id is needed so the icon's ABOVE rule can reference this view.
        loadingText.setId(0x1234);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        loadingText.setTextColor(Color.parseColor("#02c8b3"));
        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpText.topMargin = ICON_MARGIN;
        rlRoot.addView(loadingText, lpText);
		
		iconView = new ImageView(getContext());
		iconView.setId(0x1235);
		iconView.setBackgroundDrawable(ResUtils.getDrawable(R.drawable.game_loading_icon));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ICON_SIZE,
				ICON_SIZE);
		// ABOVE places the icon's bottom at the text's top, so the pair stays together as the text
		// is centred.
		lp.addRule(RelativeLayout.ABOVE, loadingText.getId());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlRoot.addView(iconView, lp);
		setContentView(rlRoot);
	}

	
	private boolean animationStarted;
	private AnimatorSet animatorSet;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus arrives after layout, so by the time of the delayed start iconView.getTop() gives
		// a laid-out position. animationStarted stops later focus gains from restarting a loop
		// that is already running.
		if(hasFocus && !animationStarted){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startAnimation();
				}
			}, 200);
		}
	}

	void startAnimation(){
		// ObjectAnimator and AnimatorSet exist only from API 11. Older devices keep a static icon,
		// and animationStarted stays false.
		if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB){
			return;
		}
		animationStarted = true;
		float orginTop = iconView.getTop();
		// The lift is half the icon size. At 64 dp on a 2.0-density screen ICON_SIZE is 128 px, so
		// an icon with top 300 moves to y 236 and back.
		float moveTop = orginTop-0.5f*ICON_SIZE;
		 ValueAnimator floatUpAnim = ObjectAnimator.ofFloat(iconView, "y", orginTop, moveTop);
		 floatUpAnim.setDuration(550).setInterpolator(new DecelerateInterpolator());
		 
		 ValueAnimator resetAnim = ObjectAnimator.ofFloat(iconView, "y", moveTop, orginTop);
		 resetAnim.setDuration(550).setInterpolator(new AccelerateInterpolator());
		 
		 // Each scale animator runs 220 ms forward and, with one REVERSE repeat, 220 ms back, for
		 // 440 ms in all. Its listener writes the animated value into the layout params, truncated
		 // to int; for example, 1.1 × 128 = 140.8 becomes 140 px wide.
		 ValueAnimator scaleWidth1 = ObjectAnimator.ofFloat(iconView, "width",  ICON_SIZE, 1.1f*ICON_SIZE);
		 scaleWidth1.setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator());
		 scaleWidth1.setRepeatCount(1);
		 scaleWidth1.setRepeatMode(ValueAnimator.REVERSE);
		 scaleWidth1.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
		         Float value = (Float) va.getAnimatedValue();
		         iconView.getLayoutParams().width = (int)value.floatValue();
		         iconView.requestLayout();				
			}
		});
		 
		 // Paired with scaleWidth1, this squashes the icon to 10% wider and 10% shorter during the
		 // fall.
		 ValueAnimator scaleHeight1 = ObjectAnimator.ofFloat(iconView, "height", ICON_SIZE, 0.9f*ICON_SIZE);
		 
		 scaleHeight1.setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator());
		 scaleHeight1.setRepeatCount(1);
		 scaleHeight1.setRepeatMode(ValueAnimator.REVERSE);
		 scaleHeight1.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
		         Float value = (Float) va.getAnimatedValue();
		         iconView.getLayoutParams().height = (int)value.floatValue();
		         iconView.requestLayout();				
			}
		});
		 
		 // Paired with scaleHeight2, this stretches the icon to 5% narrower and 5% taller during
		 // the rise.
		 ValueAnimator scaleWidth2 = ObjectAnimator.ofFloat(iconView, "width",   ICON_SIZE,  0.95f*ICON_SIZE);
		 scaleWidth2.setDuration(220).setInterpolator(new DecelerateInterpolator());
		 scaleWidth2.setRepeatCount(1);
		 scaleWidth2.setRepeatMode(ValueAnimator.REVERSE);
		 scaleWidth2.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
		         Float value = (Float) va.getAnimatedValue();
		         iconView.getLayoutParams().width = (int)value.floatValue();
		         iconView.requestLayout();				
			}
		});
		 ValueAnimator scaleHeight2 = ObjectAnimator.ofFloat(iconView, "height", ICON_SIZE, 1.05f*ICON_SIZE);
		 
		 scaleHeight2.setDuration(220).setInterpolator(new DecelerateInterpolator());
		 scaleHeight2.setRepeatCount(1);
		 scaleHeight2.setRepeatMode(ValueAnimator.REVERSE);
		 scaleHeight2.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
		         Float value = (Float) va.getAnimatedValue();
		         iconView.getLayoutParams().height = (int)value.floatValue();
		         iconView.requestLayout();				
			}
		});
		 
		 animatorSet = new AnimatorSet();
		 animatorSet.addListener(new AnimatorListener() {
			
			private boolean cancelled;
			@Override
			public void onAnimationStart(Animator animation) {
				// Reset on each start, so a cancel from an earlier run does not block the next
				// loop.
				cancelled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorSet also calls onAnimationEnd after a cancel, so this flag is what keeps
				// a cancelled set from restarting itself.
				if(!cancelled){
					// Restarting through a post, not directly, defers the start until the current
					// end callback has returned.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							try{
								animatorSet.start();
							}catch(Exception e){
								
							}
						}
					});
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		 
		 
		 // These builder calls combine the animators: floatUp plays with scaleWidth2 and
		 // scaleHeight2, then resetAnim plays after floatUp with scaleWidth1 and scaleHeight1. One
		 // cycle is 1100 ms of rise then fall.
		 animatorSet.playTogether(resetAnim,scaleWidth1,scaleHeight1);
		 animatorSet.playTogether(floatUpAnim,scaleWidth2,scaleHeight2);
		 animatorSet.playSequentially(floatUpAnim, resetAnim);
		 try{
		 animatorSet.start();
		 }catch(Exception e){
			 
		 }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing ends the looping bounce and its pending restarts; showing again starts it anew.
		handler.removeCallbacksAndMessages(null);
		animationStarted = false;
		if(animatorSet != null){
			animatorSet.cancel();
		}
	}
	
	public void setLoadingText(String loadingText){
		// Null or empty text is ignored and the previous text stays, initially "Loading...".
		if(this.loadingText != null && !TextUtils.isEmpty(loadingText)){
			this.loadingText.setText(loadingText);
		}
	}
	
}
