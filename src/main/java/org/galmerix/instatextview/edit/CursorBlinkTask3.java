/*
 * Timer task that toggles cursorVisible on every run, whether or not blinking is on, and posts an
 * invalidate to the UI thread only when blinkEnabled is set and the view exists and has a handler.
 */
package org.galmerix.instatextview.edit;

import java.util.TimerTask;

import android.os.Handler;

final class CursorBlinkTask3 extends TimerTask {
	
	final CursorController3 controller;
	
	CursorBlinkTask3(CursorController3 control){
		
		this.controller = control;
	}

	@Override
	public void run() {
		
    	controller.cursorVisible = !controller.cursorVisible;
    	
    	Handler handler = controller.textView!=null ? controller.textView.getHandler() : null;
    	if(controller.blinkEnabled && handler!=null) {
    		
    		handler.post(new Runnable(){

    			@Override
    			public void run() {
    				
    				controller.textView.invalidate();
    			}
    		});
    	}
	}
}
