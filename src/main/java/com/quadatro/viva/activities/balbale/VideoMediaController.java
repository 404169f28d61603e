/*
 * Media controller that stays on screen and keeps the anchor it was given at construction. show()
 * always passes 0, which MediaController treats as no timeout. hide() and setAnchorView() do
 * nothing, so Back is the only route that hides the bar.
 */
package com.quadatro.viva.activities.balbale;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

import com.quadatro.viva.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class VideoMediaController extends MediaController {

    public Context context;

	public VideoMediaController(Context context, View VideoView) {
	    super(new ContextThemeWrapper(context, R.style.MusicPlayerTheme));
	    // Calls the superclass directly, since this class's own setAnchorView ignores every call.
	    super.setAnchorView(VideoView);
	    this.context = context;
	}

    @Override 
    public void show(int timeout) { 
    	super.show(0); 
    }
    
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            // super.hide() is needed because the overridden hide() does nothing.
            super.hide();
            // The cast works only when the context is a VideoStreamingActivity; any exception is
            // dropped, so Back then only hides the bar.
            try{
            	((VideoStreamingActivity)context).onBackPressed();
            }catch(Exception e){
            	
            }
            // Returning true consumes Back so it is not also handled by the default path.
            return true;
        }  else {
        	return super.dispatchKeyEvent(event);
        }
            

    } 

    @Override 
    public void hide(){} 

    @Override 
    public void setAnchorView(View view) {} 
}
