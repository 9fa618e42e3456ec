/*
 * Shows a full-screen white loading screen with a logo, a title image and a slogan, plus one text
 * row beneath them. That row switches between a progress line with a pause/continue action and an
 * error line with a retry/close button. Callers drive it through setStage for loading phases,
 * handleError for failures and setGameName. setMainState swaps the two rows and pauses or resumes
 * the ProgressSimulator, whose onProgress callback feeds downloadPercent into refreshText. Layout
 * fields are scaled in place, so each relayout runs resetLayoutValues, computeLayout,
 * applyPositions, then the row layouts. Clicks carry ids 0 (retry), 1 (progress text) and 2
 * (action text), and go to any external listener before this view handles them.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.game.base.utils.EnvUtils;
import com.tencent.mtt.game.base.impl.GameResources;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.internal.gameplayer.floatball.ViewPosition;
import com.tencent.mtt.game.internal.gameplayer.thread.MainThreadExecutor;

/**
 * 游戏启动加载界面
 */
public class GameLoadingView extends GameViewBase implements View.OnClickListener, ProgressSimulator.ProgressListener {
	public static String TAG = GameLoadingView.class.getSimpleName();

	/**
	 * 显示主界面
	 * */
	private ImageView logoView;
	/**
	 * Title image placed right of the logo; on Honeycomb and later it starts transparent and
	 * animateIn fades it in.
	 */
	private ImageView loadingView;
	private ImageView sloganView;

	/**
	 * 显示进度条提示信息
	 * */
	protected LinearLayout progressLayout;


	/**
	 * Created lazily by setMainState(GAME_ERROR) or showError, and only becomes visible once
	 * showError puts it inside errorLayout.
	 */
	private TextView errorText;
	/**
	 * Blue clickable text with id 2 beside the progress text; its label toggles between the pause
	 * and continue strings while the plugin downloads.
	 */
	protected TextView actionText;
	private TextView progressText;
	private TextView retryButton;
	/**
	 * Current size in px: it starts as the screen size and onSizeChanged replaces it;
	 * computeLayout uses portrait formulas when width < height.
	 */
	private volatile int width;
	private volatile int height;
	/**
	 * Static, so every instance shares the density last read in a constructor; textSize is derived
	 * from it.
	 */
	protected static float scale;
	/*
	 * 模拟加载进度
	 */
	protected ProgressSimulator progressSimulator;
	/**
	 * logo的Y坐标
	 */
	private float logoY = 0;
	/**
	 * logo的X坐标
	 */
	private float logoX = 0;
	/**
	 * logo的宽比例,取自Design Size值
	 */
	private float logoWidth = 168 / 1080f;
	/**
	 * logo的高比例,设置为0时，则取与宽相同的值
	 */
	private float logoHeight = 0;

	/**
	 * loadingTitle的X坐标
	 */
	private float loadingX = 0;
	/**
	 * loadingTitle的Y坐标
	 */
	private float loadingY = 0;
	/**
	 * loadingTitle的宽比例,取自Design Size值
	 */
	private float loadingWidth = 426 / 1080f;
	/**
	 * loadingTitle的高,取自Design Size值
	 */
	private float loadingHeight = 67f;


	/**
	 * sloganView的X坐标
	 */
	private float sloganX = 0;
	/**
	 * sloganView的Y坐标
	 */
	private float sloganY = 0;
	/**
	 * sloganView的宽比例,取自Design Size值
	 */
	private float sloganWidth = 554 / 1080f;
	/**
	 * sloganView的高,取自Design Size值
	 */
	private float sloganHeight = 54f;
	/**
	 * Top margin in px shared by the progress row and the error row, so both sit at the same
	 * height.
	 */
	private float textTopMargin = 0;

	/**
	 * 文字的字号
	 */
	private float textSize = 0;

	/**
	 * Creation time in ms; setStage only overwrites it while it is still zero.
	 */
	private long startTime;
	private Context context;


	// plugin stage statuses
	protected final String infoParsingText = GameResources.getInstance().getString("game_player_imformation_parse");
	protected final String installingText = GameResources.getInstance().getString("game_player_plugin_installing");
	/**
	 * Contains "$" and "@" placeholders that setStage replaces with the engine name and sizeMb.
	 */
	protected final String downloadingText = GameResources.getInstance().getString("game_player_plugin_downloading");
	protected final String loadingRetryText = GameResources.getInstance().getString("game_player_plugin_loading_retry");
	protected final String loadingPauseText = GameResources.getInstance().getString("game_player_plugin_loading_pause");
	protected final String loadingContinueText = GameResources.getInstance().getString("game_player_plugin_loading_continue");
	protected final String loadingClickText = GameResources.getInstance().getString("game_player_plugin_loading_click");

	// runtime stage statuses
	protected final String runtimeLoadingText = GameResources.getInstance().getString("game_player_runtime_game_loading");
	protected final String runtimeInitText = GameResources.getInstance().getString("game_player_runtime_game_init");
	protected final String runtimeLoadingRetryText = GameResources.getInstance().getString("game_player_runtime_game_loading_retry");
	protected final String spaceNotEnoughText  = GameResources.getInstance().getString("game_player_space_not_enough");
	protected final String pluginLoadErrorText  = GameResources.getInstance().getString("game_player_plugin_loading_error");

	/**
	 * When non-empty, refreshText shows it instead of statusText.
	 */
	protected String gameName;
	protected String statusText;
	protected int percent;
	/**
	 * Simulated percent from onProgress; refreshText prefers it over percent whenever it is not
	 * -1, and -1 in both hides the percentage.
	 */
	protected int downloadPercent;
	/**
	 * Package size in MB with one decimal; 0 leaves the "@" placeholder in the download text
	 * untouched.
	 */
	private float sizeMb = 0;
	/**
	 * Previous distinct stage; it is updated only when setStage receives a stage different from
	 * the current one.
	 */
	protected GameLoadingPanel.LoadingState lastStage = GameLoadingPanel.LoadingState.NONE;
	protected GameLoadingPanel.LoadingState stage = GameLoadingPanel.LoadingState.NONE;
	protected GameLoadingPanel.PanelState mainState = GameLoadingPanel.PanelState.NONE;
	/**
	 * Reset to NONE whenever the error row is detached.
	 */
	protected GameLoadingPanel.ErrorState errorType = GameLoadingPanel.ErrorState.NONE;
	protected StringBuilder textBuilder = new StringBuilder();

	/**
	 * Receives clicks from the child text views; it is stored here because setOnClickListener is
	 * overridden.
	 */
	private OnClickListener externalClickListener;
	/**
	 * Set by the action-text pause click; it stops setMainState(GAME_LOADING) from restarting the
	 * simulator while the user has paused.
	 */
	private boolean paused;

	protected LinearLayout errorLayout;

	/**
	 * In simple mode, IMFORATION_START does not start the simulator and the plugin download shows
	 * a pause action.
	 */
	protected boolean simpleMode;
	
	public GameLoadingView(Context context) {
		super(context);
		this.context = context;

		// Screen metrics serve until onSizeChanged reports the view's real size.
		scale = GameSystemImpl.getInstance().getScreenDensity();
		width = GameSystemImpl.getInstance().getScreenWidth();
		height = GameSystemImpl.getInstance().getScreenHeight();
		
		startTime = System.currentTimeMillis();
		simpleMode = !EnvUtils.isSimpleModeBlocked() && EnvUtils.isSimpleModeSupported();
		// Its ticks run on the main looper and come back through onProgress.
		progressSimulator = new ProgressSimulator();
		progressSimulator.setListener(this);

		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.WHITE);
		// computeLayout multiplies the ratio fields in place, so they are reset first; createViews
		// then sizes the images from the computed values.
		resetLayoutValues();
		computeLayout();
		createViews();

		showProgressLayout(true, true);

		
		// Posted so the fade starts after construction returns, once the views exist.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			MainThreadExecutor.post(new Runnable(){
				@Override
				public void run() {
					animateIn();
				}});
		}
		
	}

	private void createViews() {
		 if (null != context) {
			logoView = new ImageView(context);
			loadingView = new ImageView(context);
			sloganView = new ImageView(context);
			logoView.setImageDrawable(GameResources.getInstance().getDrawable("game_player_logo"));
			loadingView.setImageDrawable(GameResources.getInstance().getDrawable("game_player_loading_logo"));
			sloganView.setImageDrawable(GameResources.getInstance().getDrawable("game_player_loading_slogan"));
			// Transparent start only where animateIn can fade the views back in.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				ViewPosition.setAlpha(logoView, 0);
				ViewPosition.setAlpha(loadingView, 0);
				ViewPosition.setAlpha(sloganView, 0);
			}
			// applyPositions sets X/Y offsets; the params passed to addView carry the same
			// int-truncated sizes.
			applyPositions();
			this.addView(logoView, new RelativeLayout.LayoutParams((int)logoWidth, (int)logoHeight));
			this.addView(loadingView, new RelativeLayout.LayoutParams((int)loadingWidth, (int)loadingHeight));
			this.addView(sloganView, new RelativeLayout.LayoutParams((int)sloganWidth, (int)sloganHeight));
		  }
	}

	/**
	 * Builds "name(NN%)": with gameName empty, statusText "X" and downloadPercent 42 the row reads
	 * "X(42%)"; it skips the update until progressText exists.
	 */
	private void refreshText() {
		textBuilder.setLength(0);
		if (!TextUtils.isEmpty(gameName)) {
			textBuilder.append(gameName);
		} else {
			textBuilder.append(statusText);
		}
		if (downloadPercent != -1) {
			textBuilder.append("(" + downloadPercent + "%)");
		} else if (percent != -1){
			textBuilder.append("(" + percent + "%)");
		}
		
		if (progressText != null) {
			progressText.setText(textBuilder.toString());
		}
	}
	
	private void hideActionText() {
		if (actionText != null ) {
			actionText.setVisibility(View.GONE);
		}
	}


	/**
	 * 根据当前宽高计算各视图的位置、尺寸及字号
	 */
	void computeLayout() {
		// Portrait uses a 1080x1920 design. At 1080x1920: logo at (174, 648) sized 168, title at x
		// 402 and y 652 with height 67, slogan at y 759, and textTopMargin 1504.
		if ((width < height)) {
			logoX = 174 / (float) 1080 * width;
			logoY = 648 / (float) 1920 * height;
			// Multiplies the ratio in place; without resetLayoutValues first this would scale an
			// already scaled pixel value.
			logoWidth *= width;
			logoHeight = logoWidth;

			loadingX = logoX + logoWidth + 60 / (float) 1080 * width;
			loadingY = logoY + 4 / (float) 1080 * width;
			loadingWidth *= width;
			loadingHeight = loadingHeight / (float) 1080 * width;

			sloganX = logoX + logoWidth + 60 / (float) 1080 * width;
			sloganY = loadingY + loadingHeight + 40 / (float) 1080 * width;
			sloganWidth *= width;
			sloganHeight = sloganHeight / (float) 1080 * width;
			textTopMargin = 1410 / (float) 1800 * height;
		} else {
			logoX = 639 / (float) 1920 * width;
			logoY = 640 / (float) 1800 * height;
			logoWidth *= height;
			logoHeight = logoWidth;

			loadingX = logoX + logoWidth + 60 / (float) 1920 * width;
			loadingY = logoY + 4 / (float) 1920 * width;
			loadingWidth *= height;
			loadingHeight = loadingHeight / (float) 1080 * height;

			sloganX = logoX + logoWidth + 60 / (float) 1920 * width;
			sloganY = loadingY + loadingHeight + 40 / (float) 1920 * width;
			sloganWidth *= height;
			sloganHeight = sloganHeight / (float) 1080 * height;
			textTopMargin = 832 / (float) 1080 * height;
		}
		// Text size in px, for example 36 at density 3.
		textSize = 12 * scale;
	}

	/*
	 * 根据传入的单位为b的文件大小，转换为保留一个小数的Mb单位
	 */
	public void setSizeMb(float size) {
		// 5,300,000 bytes gives 5.05 MB, then round(50.5) / 10 gives 5.1.
		sizeMb = size / 1024 / 1024;
		sizeMb = Math.round(sizeMb * 10) / (float) 10;
	}
	@Override
	public void onProgress(int progress) {
		downloadPercent = progress;
		refreshText();
	}
	
	/**
	 * 切换 GAME_LOADING-> GAME_ERROR
	 * 		GAME_ERROR-> GAME_LOADING
	 * **/
	public void setMainState(GameLoadingPanel.PanelState state) {
		
		if (state == GameLoadingPanel.PanelState.GAME_LOADING) {
			// Leaves the simulator stopped if the user paused the download.
			if (!paused) {
				progressSimulator.resume();
			}
			// Returning to loading swaps the error row back out for the progress row.
			removeErrorLayout();
			this.showProgressLayout(false, true);
			
		} else if (state == GameLoadingPanel.PanelState.GAME_ERROR){
			// Stops ticking and rewinds progress to its stage's start value (30 in plugin
			// loading), so a later resume continues from there.
			progressSimulator.pause();
			progressSimulator.resetProgressByStage();
			removeProgressLayout();
			// Only creates the view; showError gives it text and adds it to the screen.
			if (errorText == null) {
				errorText = new TextView(context);
				errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				errorText.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
			}
		}
		
		mainState = state;
	}
	
	/**
	 * 在主界面显示错误信息,一般来自setMainState
	 * **/
	public void showError(GameLoadingPanel.ErrorState errorType) {
		// The two rows share one position, so only one is attached at a time.
		removeProgressLayout();
		this.errorType = errorType;
		if (errorText == null) {
			errorText = new TextView(context);
			errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			errorText.setTextColor(Color.rgb(30, 30, 30));
		}
		// Default retry label; the CPU and storage errors switch it to a close label, and onClick
		// does not retry those.
		String buttonText = " 重新加载 ";
		if (errorType == GameLoadingPanel.ErrorState.LOAD_ERROR) {
			errorText.setText("网络状况不佳，请检查网络");
		} else if (errorType == GameLoadingPanel.ErrorState.ENGINEFRAMEWORK_LOAD_ERROR) {
			errorText.setText("游戏引擎加载失败");
		} else if (errorType == GameLoadingPanel.ErrorState.ERROR_GAME_IMFORATION) {
			errorText.setText("游戏信息获取失败");
		} else if (errorType == GameLoadingPanel.ErrorState.RUNTIME_GAME_LOADING_ERROR) {
			errorText.setText(pluginLoadErrorText);
		} else if (errorType == GameLoadingPanel.ErrorState.PLUGIN_LOAD_ERROR) {
			errorText.setText("游戏引擎加载失败");
		} else if (errorType == GameLoadingPanel.ErrorState.CPU_UNSUPPORT) {
			errorText.setText("该设备暂不能支持运行本游戏，欢迎体验其它游戏");
			buttonText = " 关闭 ";
		} else if (errorType == GameLoadingPanel.ErrorState.SPACE_NOT_ENOUGHT_ERROR) {
			errorText.setText(spaceNotEnoughText);
			buttonText = " 关闭 ";
		} else if (errorType == GameLoadingPanel.ErrorState.ENGINE_INIT_ERROR) {
			errorText.setText("游戏引擎初始化失败 ");
		} else {
			errorText.setText("加载失败");
		}

		// Built once with id 0, which onClick treats as retry.
		if (retryButton == null) {
			retryButton = new TextView(context);
			retryButton.setTextColor(Color.rgb(0x24, 0x8b, 0xf2));
			retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			retryButton.setId(0);
			retryButton.setOnClickListener(this);
		}
		retryButton.setText(buttonText);
		// Built once and positioned with textTopMargin; later errors only change its texts.
		if (errorLayout == null) {
			errorLayout = new LinearLayout(context);
			errorLayout.setOrientation(LinearLayout.HORIZONTAL);
			errorLayout.addView(errorText);
			errorLayout.addView(retryButton);
			layoutError();
		}
		// Attached only when detached, so repeated errors never add it twice.
		if (errorLayout.getParent() == null) {
			this.addView(errorLayout);
		}
	}

	
	/**
	 * 根据ERROR step显示主界面错误信息
	 * **/
	public void handleError(GameLoadingPanel.ErrorState errorStep, String detail) {
		// Entering the error state first pauses and rewinds the simulator.
		if (mainState != GameLoadingPanel.PanelState.GAME_ERROR) {
			setMainState(GameLoadingPanel.PanelState.GAME_ERROR);
		}
		
		// Each known step shows its matching error; any other value, including NONE, switches
		// state without showing an error row.
		if (errorStep == GameLoadingPanel.ErrorState.PLUGIN_LOAD_ERROR) {
			showError(GameLoadingPanel.ErrorState.PLUGIN_LOAD_ERROR);
		} else if (errorStep == GameLoadingPanel.ErrorState.RUNTIME_GAME_LOADING_ERROR) {
			showError(GameLoadingPanel.ErrorState.RUNTIME_GAME_LOADING_ERROR);
		} else if (errorStep == GameLoadingPanel.ErrorState.SPACE_NOT_ENOUGHT_ERROR) {
			showError(GameLoadingPanel.ErrorState.SPACE_NOT_ENOUGHT_ERROR);
		} else if (errorStep == GameLoadingPanel.ErrorState.ERROR_GAME_IMFORATION) {
			showError(GameLoadingPanel.ErrorState.ERROR_GAME_IMFORATION);
		} else if (errorStep == GameLoadingPanel.ErrorState.ENGINEFRAMEWORK_LOAD_ERROR) {
			showError(GameLoadingPanel.ErrorState.ENGINEFRAMEWORK_LOAD_ERROR);
		} else if (errorStep == GameLoadingPanel.ErrorState.ENGINE_INIT_ERROR) {
			showError(GameLoadingPanel.ErrorState.ENGINE_INIT_ERROR);
		} else if (errorStep == GameLoadingPanel.ErrorState.LOAD_ERROR) {
			showError(GameLoadingPanel.ErrorState.LOAD_ERROR);
		} else if (errorStep == GameLoadingPanel.ErrorState.CPU_UNSUPPORT) {
			showError(GameLoadingPanel.ErrorState.CPU_UNSUPPORT);
		}
	}
	
	/**
	 * 更新加载阶段及进度文字
	 * ***/
	public void setStage(GameLoadingPanel.LoadingState newStage, String engineName, int progress) {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		
		// Any stage update returns to the loading state, removing the error row and resuming the
		// simulator unless the user paused.
		if (mainState != GameLoadingPanel.PanelState.GAME_LOADING) {
			setMainState(GameLoadingPanel.PanelState.GAME_LOADING);
		}
		
		// Start of info parsing: percent 0, and the simulator starts only outside simple mode.
		if (newStage == GameLoadingPanel.LoadingState.IMFORATION_START) {
			removeErrorLayout();
			this.showProgressLayout(false, false);
			statusText = infoParsingText;
			percent = 0;
			if (!simpleMode) {
				progressSimulator.setStage(ProgressSimulator.STAGE_IMFORATION_START);
			}
			
		} else if (newStage == GameLoadingPanel.LoadingState.PLUGIN_LOADING) {
			// The first stage change away from STAGE_NONE also starts the simulator loop.
			progressSimulator.setStage(ProgressSimulator.STAGE_PLUGIN_LOAD_START);
			// At this point stage still holds the previous value, so returning from pause shows
			// the pause label again.
			if (stage == GameLoadingPanel.LoadingState.PLUGIN_LOADING_PAUSE) {
				actionText.setText(loadingPauseText);
			} else if (!TextUtils.isEmpty(engineName)) {
				// With engine name "E" and sizeMb 5.1, "$" becomes "E" and "@" becomes "5.1"; when
				// the size is 0 the "@" stays.
				String text = downloadingText.replace("$", engineName);
				if (sizeMb != 0) {
					text = text.replace("@", String.valueOf(sizeMb));
				}
				percent = progress;
				if (simpleMode) {
					if (actionText != null) {
						actionText.setText(loadingPauseText);
						actionText.setVisibility(View.VISIBLE);
					}
				} else if (actionText != null) {
					actionText.setText("");
					actionText.setVisibility(View.GONE);
				}
				statusText = text;
			}
		} else if (newStage == GameLoadingPanel.LoadingState.PLUGIN_INSTALLING) {
			String text = installingText;
			if (actionText != null) {
				actionText.setText("");
				actionText.setVisibility(View.GONE);
			}
			// -1 drops this stage's own percentage from the text.
			percent = -1;
			statusText = text;
			
		} else if (newStage == GameLoadingPanel.LoadingState.RUNTIME_GAME_LOADING) {
			// Reads percent from the previous call, before it is overwritten below.
			if (percent == 100) {
				progressSimulator.setStage(ProgressSimulator.STAGE_RUNTIME_LOAD_END);
			} else {
				progressSimulator.setStage(ProgressSimulator.STAGE_RUNTIME_LOAD_START);
			}
			hideActionText();
			statusText = runtimeLoadingText;
			percent = progress;
			
		} else if (newStage == GameLoadingPanel.LoadingState.PLUGIN_LOADING_PAUSE) {
			// While paused, the action text offers continue.
			actionText.setText(loadingContinueText);
		}
		
		// Records the stage being left, so repeated calls with the same stage keep the older
		// lastStage.
		if (stage != newStage) {
			lastStage = stage;
		}
		
		stage = newStage;
		refreshText();
	}
	
	/**
	 * Ignored unless loading; once set, the name replaces the status text in the progress row.
	 */
	public void setGameName(String name) {
		if (mainState == GameLoadingPanel.PanelState.GAME_LOADING) {
			this.gameName = name;
			refreshText();
		}
	}
	
	/** 显示加载进度
	 * */
	public void showProgressLayout(boolean retry, boolean freeSleep) {
		// 避免多次
		removeErrorLayout();

		// Builds the row once: progressText with id 1 and actionText with id 2, both reporting
		// clicks to this view.
		if (progressLayout == null) {
			progressLayout = new LinearLayout(context);
			progressLayout.setOrientation(LinearLayout.HORIZONTAL);
			progressText = new TextView(context);
			progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			progressText.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
			progressText.setOnClickListener(this);
			progressText.setId(1);
			
			progressLayout.addView(progressText);
			
			actionText = new TextView(context);
			actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			actionText.setTextColor(Color.rgb(0x24, 0x8b, 0xf2));
			actionText.setOnClickListener(this);
			actionText.setId(2);
			progressLayout.addView(actionText);
			layoutProgress();
		} 

		// Reattached only after removeProgressLayout has detached it.
		if (progressLayout.getParent() == null) {
			this.addView(progressLayout);
		}
	}

	/**
	 * Restores the design ratios and design-pixel heights that computeLayout overwrote;
	 * textTopMargin needs no reset because computeLayout assigns it outright.
	 */
	void resetLayoutValues() {
		logoY = 0;
		logoX = 0;
		logoWidth = 168 / 1080f;
		logoHeight = 0;

		loadingX = 0;
		loadingY = 0;
		loadingWidth = 426 / 1080f;
		loadingHeight = 67f;


		sloganX = 0;
		sloganY = 0;
		sloganWidth = 554 / 1080f;
		sloganHeight = 54f;

	}


	/**
	 * 将logo、标题和标语移动到计算好的位置，并设为计算好的尺寸
	 * */
	void applyPositions() {
		// Does nothing before createViews has built the images.
		if (logoView == null || sloganView == null || loadingView == null) {
			return;
		}

		ViewPosition.setX(logoView, logoX);
		ViewPosition.setY(logoView, logoY);

		ViewPosition.setX(loadingView, loadingX);
		ViewPosition.setY(loadingView, loadingY);

		ViewPosition.setX(sloganView, sloganX);
		ViewPosition.setY(sloganView, sloganY);

		logoView.setLayoutParams(new RelativeLayout.LayoutParams((int)logoWidth, (int)logoHeight));
		loadingView.setLayoutParams(new RelativeLayout.LayoutParams((int)loadingWidth, (int)loadingHeight));
		sloganView.setLayoutParams(new RelativeLayout.LayoutParams((int)sloganWidth, (int)sloganHeight));
	}

	/**
	 * 入场动画
	 * */
	void animateIn() {
		
		// One-second linear fade to full opacity after a 200 ms delay, applied to the images and
		// the progress row.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			logoView.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1).setStartDelay(200).start();
			loadingView.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1).setStartDelay(200).start();
			sloganView.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1).setStartDelay(200).start();
	
			progressLayout.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1).setStartDelay(200).start();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return true;
	}
	
	/**
	 * Centers the row horizontally at textTopMargin; progressText is created with progressLayout,
	 * so it marks whether the row exists.
	 */
	void layoutProgress() {
		if (progressText != null) {
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressParams.topMargin = (int) textTopMargin;
			progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressLayout.setLayoutParams(progressParams);
		}
	}
	
	public void removeProgressLayout() {
		if (progressLayout != null && progressLayout.getParent() != null) {
			this.removeView(progressLayout);
		}
	}

	void layoutError() {
		if (errorLayout != null) {
			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			errorParams.topMargin = (int) textTopMargin;
			errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			errorLayout.setLayoutParams(errorParams);
		}
	}
	
	/**
	 * errorType is cleared only when the row was actually on screen.
	 */
	protected void removeErrorLayout() {
		if (errorLayout != null && errorLayout.getParent() != null) {
			this.removeView(errorLayout);
			errorType = GameLoadingPanel.ErrorState.NONE;
		}
	}
	
	public GameLoadingPanel.PanelState getMainState() {
		return mainState;
	}
	
	public GameLoadingPanel.ErrorState getErrorType() {
		return errorType;
	}
	
	public GameLoadingPanel.LoadingState getStage() {
		return stage;
	}
	
	@Override
	public void onClick(View view) {
		// The external listener sees every child click before the internal handling.
		if (externalClickListener != null) {
			externalClickListener.onClick(view);
		}
		
		// Retry (id 0) reloads only after network, info, plugin and runtime errors; the
		// close-label errors reach only the external listener.
		if (view.getId() == 0) {
			if (errorType == GameLoadingPanel.ErrorState.ERROR_GAME_IMFORATION || 
					errorType == GameLoadingPanel.ErrorState.LOAD_ERROR || 
					errorType == GameLoadingPanel.ErrorState.PLUGIN_LOAD_ERROR ||
					errorType == GameLoadingPanel.ErrorState.RUNTIME_GAME_LOADING_ERROR) {
				setMainState(GameLoadingPanel.PanelState.GAME_LOADING);
			}
			  
		} else if (view.getId() == 2) {
			// While downloading, a click pauses: setStage(PAUSE) sets the continue label, and the
			// empty engine name keeps the status text.
			if (stage == GameLoadingPanel.LoadingState.PLUGIN_LOADING) {
				paused = true;
				setStage(GameLoadingPanel.LoadingState.PLUGIN_LOADING_PAUSE, "", 0);
				progressSimulator.pause();
			} else if (stage == GameLoadingPanel.LoadingState.PLUGIN_LOADING_PAUSE){
				// From pause, setStage sees the old PAUSE stage and restores the pause label
				// before the simulator resumes.
				paused = false;
				setStage(GameLoadingPanel.LoadingState.PLUGIN_LOADING, "", 0);
				progressSimulator.resume();
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relayout from the stored width and height; only onSizeChanged updates those.
		MainThreadExecutor.post(new Runnable() {

			@Override
			public void run() {
				resetLayoutValues();
				computeLayout();
				applyPositions();
				layoutProgress();
				layoutError();
			}
		});
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// STAGE_END makes the next tick stop reposting, which ends the simulator loop.
		progressSimulator.setStage(ProgressSimulator.STAGE_END);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Relayout only on a real size change, posted so it runs after the current layout pass.
		if (width != w || h != height) {
			width = w;
			height = h;
			
			MainThreadExecutor.post(new Runnable() {

				@Override
				public void run() {
					resetLayoutValues();
					computeLayout();
					applyPositions();
					layoutProgress();
					layoutError();
				}
			});
			
		}
	}
	
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.externalClickListener = l;
	}
}
