/*
 * Moves a game view between three display modes, depending on the platform type reported by
 * DeviceInfo. setMode applies the step for the current and requested mode and records the new
 * mode. That step can change orientation, attach the view to or detach it from the activity's
 * decor view, or show or hide it. setMode then tells the listener. Attaching and detaching only
 * act on platform type 1, and platform type 2 ignores setMode. setOrientation stores the
 * orientation that is reapplied when mode 1 is entered.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.game.api.DeviceInfo;
import com.tencent.mtt.game.api.GameEventListener;

/**
 * gameview管理类，辅助gameview切换不同显示模式
 */
public class GameViewController
{
    public DeviceInfo    gameContext;
    public GameEventListener listener;
    public int mode = 0;
    /**
     * -1 until setOrientation is called; entering mode 1 passes it to setGameOrientation as is.
     */
    public int orientation = -1;
    public View view;
    
    public GameViewController(View view, DeviceInfo gameContext, GameEventListener listener)
    {
        this.gameContext = gameContext;
        this.listener = listener;
        this.view = view;
    }
    
    /**
     * 仅在平台类型为1时，将view挂载到系统decorview
     */
    public void attachToActivity()
    {
        //防止重复add
        if(gameContext.getPlatformType() == 1)
        {
            ViewGroup parent = getDecorView();
            // Null when the context is not an Activity, and the view then stays where it is.
            if(parent != null)
            {
                ViewParent curParent = view.getParent();
                // Already on the decor view: nothing is added again.
                if(curParent != parent)
                {
                    // A view can have only one parent, so it is taken off the old one before
                    // addView.
                    if(curParent != null && curParent instanceof ViewGroup)
                    {
                        ((ViewGroup)curParent).removeView(view);
                    }
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    parent.addView(view, params);
                    
                    // Puts it above the decor view's other children.
                    view.bringToFront();
                }
            }
        }
           
    }
  
   
    /**
     * 切换显示模式，并通知监听者
     */
    public void setMode(int modeNew)
    {     
           
        // Returns before mode is updated, so the listener is not told either.
        if(gameContext.getPlatformType() == 2)
        {
            return;
        }
        
        if(this.mode == 0)
        {
            if(modeNew == 0)
            {}
            else if(modeNew == 1)
            {
                gameContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                // Reapplies the orientation saved by setOrientation, which is -1 if none was set.
                gameContext.setGameOrientation(this.orientation);
                
                attachToActivity();
            }
            else if( modeNew == 2)
            {
                hide();
            }
        }
        else if(this.mode == 1)
        {
            if(modeNew == 0)
            {         
                gameContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                
                // Leaving mode 1 always resets the game orientation to 1.
                gameContext.setGameOrientation(1);
                
                detachFromActivity();
            }
            else if(modeNew == 1)
            {
                
            }
            else if( modeNew == 2)
            {
                gameContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                
                gameContext.setGameOrientation(1);
                hide();
            }
            
        }
        else if(this.mode == 2)
        {           
            // Going from 2 to 0 takes the view off the decor view if it floated there, and shows it
            // again.
            if(modeNew == 0)
            {
                detachFromActivity();
                show();
            }
            else if(modeNew == 1)
            {
                
                gameContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                gameContext.setGameOrientation(this.orientation);         
                
                attachToActivity();
                show();
            }
        }
        
        // Reached for every other request, including one equal to the current mode or outside 0 to
        // 2, which changes nothing on screen but is still recorded and reported.
        int modeOld = this.mode;
        this.mode = modeNew;
        listener.onStatusChanged(modeOld, modeNew);
        
    }
    
    
    /**
     * 仅在平台类型为1时，将view从系统decorview移除
     */
    public void detachFromActivity()
    {
        if(gameContext.getPlatformType() == 1)
        {
            ViewParent curParent = view.getParent();
           
            // Only removes the view from the decor view, leaving any other parent alone.
            if(curParent != null && curParent == getDecorView())
            {
                ((ViewGroup)curParent).removeView(view);
            }  
        }    
    }
    
    /**
     * 设置当前view实例的orientation，mode切换时会用到
     */
    public void setOrientation(int newOrientation)
    {
        // An unchanged orientation sends nothing, but the value is stored either way.
        if(this.orientation != newOrientation)
        {
            //webview方向变化通知
            if(gameContext.getPlatformType() == 0 
                    || gameContext .getPlatformType() == 1)
            {
                if(gameContext.getPlatformType() == 0)
                {
                    gameContext.setGameOrientation(newOrientation);
                }
                else if(gameContext.getPlatformType() == 1)
                {
                    // On platform type 1 outside mode 1 the value is only stored, to be applied
                    // when mode 1 is next entered.
                    if(mode == 1)
                    {
                        gameContext.setGameOrientation(newOrientation);
                    }
                }
            }
        }
        this.orientation = newOrientation;
        
    }
    
    public void show()
    {
        view.setVisibility(View.VISIBLE);
    }
    
    public void onOrientationChanged(int newOrientation)
    {
        
        if(gameContext.getPlatformType() == 1)
        {
            // newOrientation is not used; platform type 1 hands the handling to DeviceInfo.
            gameContext.handleOrientationChanged();
        }
    }
    
    public void hide()
    {
        view.setVisibility(View.GONE);
    }
  
    public boolean isFloating()
    {
        // Platform type 0 counts as floating in every mode; type 1 only in mode 1.
        if(
            gameContext.getPlatformType() == 0
            || (gameContext.getPlatformType() == 1 && mode == 1))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    
    public ViewGroup getDecorView()
    {
        if(gameContext.getActivityContext() instanceof Activity)
        {
            ViewGroup parent = (ViewGroup)(((Activity)gameContext.getActivityContext()).getWindow().getDecorView());
            if(parent instanceof ViewGroup)
            {
                return parent;
            }
        }  
        return null;

    }
}
