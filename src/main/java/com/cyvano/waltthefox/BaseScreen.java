/*
 * Abstract base for a screen that is driven by update, touch and resize callbacks and reports
 * actions to its host through an Android Handler. sendMessage and sendDelayedMessage wrap one
 * argument in a Bundle under the target key. handler must be set before either is called, as
 * GameScreen's constructors do.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvano.waltthefox.dots.Dot;

import java.util.ArrayList;

public abstract class BaseScreen
{
	SaveData controller;
	Context context;
	Handler handler;
	boolean isPaused = false, hasFocus = false, soundEnabled = true;
	public BaseScreen() {	
	}
	public abstract void update(float timeElapsed);
	public abstract void onTap(float x, float y);
	public abstract void onPress(float x, float y,long timeElapsed);
	public abstract ArrayList getDrawables();
	public abstract void onResize(int width,int height);
	public abstract void onDotAdded(Dot d);
	public abstract void onDotRemoved(Dot d);
	public abstract void onTouchMove(float x);
	public void onEvent(int eventCode)
	{
		
	}
	public final boolean sendMessage(String target, Object arg)
	{
        
		Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        // Only String, Boolean and Integer args are stored. Any other type sends an empty bundle.
        if( arg instanceof String) b.putString(target, (String)arg);
        else if( arg instanceof Boolean) b.putBoolean(target,(Boolean)arg);
        else if( arg instanceof Integer) b.putInt(target, (Integer)arg);
        msg.setData(b);
         return handler.sendMessage(msg);
	}
	public void onResumed()
	{
		
	}
	public void onPauseStateChanged(boolean paused)
	{
		
	}
	public final boolean sendDelayedMessage(String target, Object arg)
	{
        
		Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        // Only String and Boolean args are stored here, so an Integer sends an empty bundle.
        if( arg instanceof String) b.putString(target, (String)arg);
        else if( arg instanceof Boolean) b.putBoolean(target,(Boolean)arg);
         msg.setData(b);
         //wait half a second before calling this action.
         return handler.sendMessageDelayed(msg, 500);
	}
}
