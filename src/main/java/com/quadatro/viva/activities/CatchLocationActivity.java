/*
 * Map screen that shows the city and country of the map center in a popup above a marker button.
 * onStart attaches a new SupportMapFragment and requests the map, and onMapReady sets the controls
 * and camera listeners. Each camera move restarts a one-second delay, and when it runs out the
 * center is reverse-geocoded on a worker thread; only the newest thread's result reaches
 * showAddressPopup on the UI thread. When the camera starts moving, the popup is dismissed and the
 * marker's elevation goes back to 5; showing the popup drops it to 0. onTouch moves the marker
 * with the pointer.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quadatro.viva.R;
import com.quadatro.viva.objects.LocationAddress;

import androidx.core.view.ViewCompat;

public class CatchLocationActivity extends BaseActivity implements OnMapReadyCallback, View.OnTouchListener 
{	
	public AppCompatImageButton markerButton;	
	
	public PopupWindow popupWindow;   
    /**
     * Bound to the looper of the thread that creates the activity; it delays the lookup until the
     * camera has been still.
     */
    public Handler cameraIdleHandler = new Handler();
    
    public Context context;
    
    /**
     * Offset from the pointer to the view's position, taken on ACTION_DOWN so the marker keeps the
     * same grip point while it moves.
     */
    public float dragOffsetX;
	public float dragOffsetY;
	
	public GoogleMap map;
	
	public FrameLayout mapHolder;

	
	/**
	 * Read in onStart, which can run before layout; in that case it is 0.
	 */
	public int mapHeight;	
	
	/**
	 * The most recent lookup thread; a result is shown only if it came from this thread.
	 */
	public Thread geocodeThread;
	
	/**
	 * Has no effect on the popup when none is shown, but the marker's elevation is reset either
	 * way.
	 */
	public final void dismissPopup() {
        if (this.popupWindow != null) 
        {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
        
        ViewCompat.setElevation(markerButton,5);
    }
		
    /**
     * Returns null for a null view or if getLocationOnScreen throws a NullPointerException.
     * Otherwise top is the view's screen y minus half its height, which showAddressPopup uses as
     * the popup's y; for example, y 800 and height 100 give top 750.
     */
    public Rect getViewScreenRect(View view) 
    {
        int location[] = new int[2];
        Rect rect = null;
        
        if (view == null) 
        {
            return null;
        }

        try 
        {
            view.getLocationOnScreen(location);
        }
        catch (NullPointerException ex) 
        {
            return null;
        }

        rect = new Rect();
        rect.left = location[0];
        rect.top = location[1] - (view.getHeight()/2);
        rect.right  = rect.left - view.getWidth();
        rect.bottom = rect.top - view.getHeight();
               

        return rect;
    }	    
    
    // Looks up the address of the map center once the camera has stopped moving
    public Runnable CameraIdleRunnable = new Runnable(){
            @Override
            public void run() {
            
            	LatLng center = map.getCameraPosition().target;            	
            	
            	// A center of exactly 0,0 is skipped and no lookup is made.
            	if(center.latitude == 0.0 && center.longitude == 0.0)            		
            		return;
            	            	
            	// interrupt() only sets a flag. Only the latest lookup thread posts its popup; an
            	// earlier one drops its result.
            	if(geocodeThread != null && geocodeThread.isAlive())
            		geocodeThread.interrupt();
            	
            	reverseGeocode(center);
            }      
    };
	
	public void reverseGeocode(final LatLng position)
	{				
		
		// The new thread is stored before it starts, so the check in the UI callback compares
		// against the newest lookup.
		geocodeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Any exception in the lookup is swallowed and no popup appears.
				try
		    	{
					if(position != null)
			        {
				        // Captured so the UI callback can tell whether a newer lookup has replaced
				        // this thread.
				        final Thread self = Thread.currentThread();
				        final LocationAddress address = LocationAddress.fromCoordinates(hostContext, position.latitude, position.longitude);
				        				        
				        runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try
								{
									// A null address shows nothing, and exceptions while building
									// the popup are ignored.
									if(address != null && geocodeThread == self)
										showAddressPopup(address);
								}
								catch(Exception ex2)
								{
									
								}
							}
						});
			        }
		    	}
		    	catch(final Exception ex)
		    	{
		    	}
			}
		});
		
		
		geocodeThread.start();
		
	}

	
	public final void showAddressPopup(final LocationAddress address)
	{
		if(this.popupWindow != null)
        	this.popupWindow.dismiss();
        
        this.popupWindow = new PopupWindow(context);

        TextView textView = new TextView(hostContext);
        textView.setBackground(getResources().getDrawable(R.drawable.panel));
        // For example, the city and country separated by one space.
        textView.setText(address.getCity() + " " + address.getCountry());
        this.popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        
        this.popupWindow.setAnimationStyle(com.quadatro.viva.R.style.PopUpStyle);

        // The popup neither takes focus nor listens for outside touches, so touches keep reaching
        // the map.
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(false);
        
        Rect buttonScreenRect = this.getViewScreenRect(markerButton);
        
        // x is half the holder's width and y is the top of the marker's rect.
        this.popupWindow.showAtLocation(markerButton, Gravity.TOP, mapHolder.getWidth()/2, buttonScreenRect.top);
        
        ViewCompat.setElevation(markerButton,0);

	}

    /**
     * Only binds the views; the map fragment is added in onStart.
     */
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);        
        setContentView(com.quadatro.viva.R.layout.activity_catch_location);             
        
	     Toolbar toolbar = (Toolbar) findViewById(com.quadatro.viva.R.id.toolbar);
	     setSupportActionBar(toolbar);
	     
	     this.context = this;
	     this.markerButton = (AppCompatImageButton) findViewById(R.id.ibMarker);	     
	     this.mapHolder = (FrameLayout)findViewById(R.id.map_holder);	
	   	}
    
    @Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		
        map.getUiSettings().setZoomControlsEnabled(false);        
        
        map.getUiSettings().setMyLocationButtonEnabled(false);
		
        map.getUiSettings().setAllGesturesEnabled(true);
		
		map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);  
               
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

        	@Override
        	public void onCameraMoveStarted(int reason) {
        		dismissPopup();
        	}
    	});
        
        
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

			@Override
			public void onCameraMove() {
				
				// Removing before posting restarts the one-second delay on every move, so the
				// lookup runs only after a full second without movement.
				cameraIdleHandler.removeCallbacks(CameraIdleRunnable);
				cameraIdleHandler.postDelayed(CameraIdleRunnable, 1000);	
				   
			}
		});
        
        // A first lookup half a second after the map is ready gives the starting position a popup
        // with no movement.
        cameraIdleHandler.removeCallbacks(CameraIdleRunnable);
        cameraIdleHandler.postDelayed(CameraIdleRunnable, 500);                   

	}
     
    @Override
    public void onStart() {
        super.onStart();

        // A fresh fragment replaces the holder's content on each start; executePendingTransactions
        // applies it at once, before getMapAsync.
        FragmentManager fm = getSupportFragmentManager();
        
        FragmentTransaction ft = fm.beginTransaction();
        
        SupportMapFragment mapFragment = new SupportMapFragment();
        ft.replace(R.id.map_holder, mapFragment).commit();
        fm.executePendingTransactions();        
        
        mapFragment.getMapAsync(this);                         
        
        mapHeight = mapHolder.getHeight();
    }
    
    @Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

	    int eid = motionEvent.getAction();
	    // ACTION_DOWN stores the offset, and ACTION_MOVE places the marker at the pointer plus the
	    // offset with zero duration. Other actions return false and are not consumed. For example,
	    // view x 100 and raw x 140 give an offset of -40, so a move to raw x 200 puts the marker
	    // at 160.
	    switch (eid) {
	        case MotionEvent.ACTION_MOVE:
	        	markerButton.animate().x(motionEvent.getRawX() + dragOffsetX).y(motionEvent.getRawY() + dragOffsetY).setDuration(0).start();
	            break;
	        case MotionEvent.ACTION_DOWN:	        	
	            dragOffsetX = view.getX() - motionEvent.getRawX();
	            dragOffsetY = view.getY() - motionEvent.getRawY();
	            break;	        
	        default:
	            return false;
	    }

	    return true;
    }  
    
}
