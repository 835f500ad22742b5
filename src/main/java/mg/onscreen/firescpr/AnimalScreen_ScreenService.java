/*
 * Shows an animated animal image over every other app by adding a full-screen, untouchable
 * translucent overlay window when the service starts. A self-reposting runnable then ticks every
 * 100 ms: it advances a frame number that MyHandler loads as an asset image, and setCatPosition
 * applies a rotation taken from preferences. The static cc marks a live instance, so Start
 * launches at most one. The static delay holds back the first frame and the optional looping
 * sound. finish() stops the loop, removes the window, releases the sound and ends the service.
 */
package mg.onscreen.firescpr;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AnimalScreen_ScreenService extends Service
{
	/**
	 * Created only when the "sound" preference is 1; started once the delay runs out and released
	 * in finish().
	 */
	MediaPlayer mp;
	FrameLayout mOverlay;
	public boolean AnimationReverted=false;

	public int FromX;
	public int FromY;
	public int ToX;
	public int ToY;

	
	/**
	 * Denominator d of GetPosition, counted in 100 ms ticks, so 1000 spans 100 seconds.
	 */
	public int AnimationTime=1000;
	/**
	 * Tick count passed to GetPosition as t; it grows only while CurrentWaitingTime is 0.
	 */
	public int CurentTime=     0;
	public int CurrentWaitingTime=0;
	public int WaitingTime=2;
	
	Handler AnimationHandler;
	Runnable animationRunable=new AnimationRunnable();
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	
	public void onCreate() {
		
		// A value of 0, which is also what a missing key reads as, keeps the service in the
		// foreground with a notification.
		if (AnimalScreen_UserDataAdapter.LoadPref("notif", this)==0){ InitialForeground(); }
		
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		cc = this;
		
		InitialWindowObjects();
		return super.onStartCommand(intent, flags, startId);

	}
	
	public void InitialWindowObjects(){
		// The window covers the whole screen, even over the lock screen, and takes no focus or
		// touches, so input reaches whatever lies beneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, // Width
                WindowManager.LayoutParams.MATCH_PARENT, // Height
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT );
		
		params.gravity = Gravity.TOP;

		try{
			
			LayoutInflater inflater =(LayoutInflater)cc.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mOverlay = (FrameLayout)inflater.inflate(R.layout.animalscreen_screen_layout, null);
			
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mOverlay, params);
			
			AnimalScreen_Screen.Inicialize(this);
			InitSnake();

			// Handle overlay touches
			mOverlay.setOnTouchListener(new OverlayTouchListener());
			imageView.setOnTouchListener(new ImageTouchListener());
			imageView.setClickable(false);
			mOverlay.setClickable(false);
		

			AnimationHandler=new Handler();
	
			FromY=-AnimalScreen_Screen.Height;
			ToY=AnimalScreen_Screen.Height;

			if (AnimalScreen_UserDataAdapter.LoadPref("sound", cc)==1){	
				mp = MediaPlayer.create(getApplicationContext(), R.raw.a1);
				mp.setLooping(true);
		
			}
			// Runs the first tick at once; from then on the runnable reposts itself.
			startRepeatingTask();
		}
		catch(Exception ex){
			Log.e("Probleem ", ex.toString());
			// Without the tick handler finish() cannot run, as when the window was refused, so the
			// service stops here and Start may launch it again.
			if (AnimationHandler==null){ cc = null; stopSelf(); }
		}

		
	}
	
	class OverlayTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	class ImageTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try{
			// cc is null after onDestroy or a failed start, so a message still queued then is
			// dropped.
			if (cc!=null){
				Log.e("Current Image:", ""+msg.what);
				// msg.what is the frame number 1..10 chosen in updatePosition; if the asset cannot
				// be opened, the previous image stays.
				imageView.setImageBitmap(BitmapFactory.decodeStream(cc.getAssets().open( "animal_asset/Animal_" + msg.what + ".png")));
			}}
			catch(IOException ex){
			}
		}
	}
	
	private class TickClass extends TimerTask{

		@Override
		public void run() {
			
			
		}	
		
	}


	private int _index;
	public static int delay=0;
	private MyHandler handler;
	private Timer _timer;
	private ImageView imageView;
	public void updatePosition()
	{
		// delay counts ticks to skip. With delay 3, ticks one to three lower it to 0 and return.
		// Tick four starts the sound, sets it to -1 and shows the first frame, and after that
		// neither branch matches.
		if (delay==0){
			if (mp!=null){
			mp.start();}
			delay--;
		}
		else if(delay>-1){
			delay--;
Log.e("delay",   delay+"" );
			return;
		}
		
		// Frames cycle 1, 2, ..., 10, then back to 1.
		handler.sendEmptyMessage(_index);

					_index++;
					if (_index > 10)
						_index = 1;				
				
		if (CurrentWaitingTime==0) CurentTime++;
	
			// With all four endpoints zeroed on each tick, both computed positions are 0 whatever
			// CurentTime is.
			FromX=0;
			 ToX=0;
			 FromY=0;
			 ToY=0;
			
		
		double new_y =GetPosition(CurentTime, FromY, ToY, AnimationTime);
		double new_x =GetPosition(CurentTime, FromX, ToX, AnimationTime);
			
				Log.e("new y is",  new_y +" / current time is :"+CurentTime);

	
				setCatPosition((int)new_x,(int)new_y);

		
	}
	
	/**
	 * Live-instance marker: set in onStartCommand and cleared in onDestroy or a failed start.
	 * Start tests it to avoid a second launch, and MyHandler tests it to skip late messages.
	 */
	static AnimalScreen_ScreenService cc;

	/**
	 * Linear interpolation truncated to int: t 250, b 0, c 800 and d 1000 give 200.
	 */
	public int GetPosition(double t, double b, double c, double d) {
		return (int) easeInOutQuad(t,b,c-b,d);
	}

	public float getAngle(Point source, Point target) {
		// atan2 yields -180..180 degrees, folded into 0..360: source (0,0) and target (0,-1) give
		// -90, returned as 270.
		float angle = (float) Math.toDegrees(Math.atan2(target.y - source.y, target.x - source.x));

		if(angle < 0){
			angle += 360;
		}

		return angle;
	}

	public static double easeInOutQuad (double t, double b, double c, double d) {
		return c*t/d + b;
	}

	
	void startRepeatingTask() {
	Log.e("Start Task","......");
	animationRunable.run();
	}

	void stopRepeatingTask() {
	AnimationHandler.removeCallbacks(animationRunable);
	}

	class AnimationRunnable implements Runnable {

	public void run() {
	try {

	updatePosition();

	} finally { 
	// Reposting in finally keeps the 100 ms loop alive even when updatePosition throws; only
	// stopRepeatingTask ends it.
	AnimationHandler.postDelayed(animationRunable,100);
	}

	}

	}
	
	@Override
	public void onDestroy()
	{
	// Clearing the marker lets Start launch the service again.
	cc = null;
	super.onDestroy(); 
	System.gc();
	}

	/**
	 * dlay is stored in the static delay before the service starts, so the new instance's ticks
	 * read it; a call while an instance is live changes nothing.
	 */
	public static void Start(Context ctx, int dlay) {
		if (cc == null) {
			delay=dlay;
			Intent serviceIntent = new Intent(ctx, AnimalScreen_ScreenService.class);
			ctx.startService(serviceIntent);
		}
	}
	
	
	public void setCatPosition( int x, int y)
	{
		Log.e("X:Y=", "X=" +  x + ":Y=" + y);
		// The new params copy the current width and height, so applying them keeps the size set in
		// InitSnake.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			imageView.getLayoutParams().width,
			imageView.getLayoutParams().height);
		
		 // Directions 0, 1, 2 and 3 map to 180, 90, 270 and 0 degrees; any other value keeps the
		 // last rotation.
		 int direction=AnimalScreen_UserDataAdapter.LoadPref("catDirection",this);
	
		   if(direction==0) imageView.setRotation(180);
		   else  if(direction==1) imageView.setRotation(90);
		   else  if(direction==2) imageView.setRotation(270);
		   else  if(direction==3) imageView.setRotation(0);
		   
				
		imageView.setLayoutParams(params);
	}

	public void InitSnake() {
		handler = new MyHandler();
		imageView = mOverlay.findViewById(R.id.imageView);
		_index = 1;
		int hp=AnimalScreen_Screen.Height;
		int wp=AnimalScreen_Screen.Width;
		
		 int size=AnimalScreen_UserDataAdapter.LoadPref("catSize",this);
		 // Size 1 scales both sides by 1.3 (a height of 1920 becomes 2496); any other value keeps
		 // the screen size.
		 if(size==0){ hp=AnimalScreen_Screen.Height*1;  wp=AnimalScreen_Screen.Width*1; }
 	else  if(size==1){ hp=(int)(AnimalScreen_Screen.Height*1.3);  wp=(int)(AnimalScreen_Screen.Width*1.3); }
		
		imageView.getLayoutParams().height = hp;
		imageView.getLayoutParams().width = wp;
		setCatPosition(0, -imageView.getLayoutParams().width);
	}
	
	public void InitialForeground()
	{
		// Tapping the notification opens the main activity.
		startForeground(1337, new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.icon)
		.setContentTitle(getResources().getString(R.string.app_name))
		.setContentText("Tap to Stop")
		.setContentIntent(
		// pendingIntent
		PendingIntent.getActivity(this, 0,
		new Intent(this, AnimalScreen_MainActivity.class), 0)).build());

	}
	
	
	public void finish() {

		
		// The loop stops before the view is removed, so no later tick touches a detached image.
		stopRepeatingTask();

			((WindowManager) cc.getSystemService(WINDOW_SERVICE)).removeViewImmediate(mOverlay);


	     stopForeground(true);
		if (mp != null) {
            try {
                mp.release();
                mp=null;
            } catch (Exception e) {
            }
        }
		stopSelf();
		System.gc();
	}
	

}
