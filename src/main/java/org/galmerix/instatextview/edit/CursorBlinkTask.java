package org.galmerix.instatextview.edit;

import java.util.TimerTask;

/**
 * Toggles the caret on the timer thread and posts the redraw to the view's UI handler.
 */
final class CursorBlinkTask extends TimerTask {
	
	final CursorController controller;
	
	CursorBlinkTask(CursorController control){
		
		this.controller = control;
	}

	@Override
	public void run() {
		
    	// Visibility toggles even while blinking is disabled; only the redraw is skipped then.
    	controller.cursorVisible = !controller.cursorVisible;
    	
    	if(controller.blinkEnabled) {
    		
    		controller.textView.getHandler().post(new Runnable(){

    			@Override
    			public void run() {
    				
    				controller.textView.invalidate();
    			}
    		});
    	}
	}
}
