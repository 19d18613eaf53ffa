/*
 * Timer task that flips the controller's cursorVisible flag on every run and, only while blinking
 * is enabled and the view has a handler, posts an invalidate so the redraw happens on the UI
 * thread.
 */
package org.galmerix.instatextview.edit;

import java.util.TimerTask;

import android.os.Handler;

final class CursorBlinkTask extends TimerTask {
	
	final CursorController controller;
	
	CursorBlinkTask(CursorController control){
		
		this.controller = control;
	}

	@Override
	public void run() {
		
    	controller.cursorVisible = !controller.cursorVisible;
    	
    	Handler handler = controller.textView.getHandler();
    	if(controller.blinkEnabled && handler != null) {
    		
    		handler.post(new Runnable(){

    			@Override
    			public void run() {
    				
    				controller.textView.invalidate();
    			}
    		});
    	}
	}
}
