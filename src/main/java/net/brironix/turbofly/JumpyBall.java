/*
 * Runs the game's single activity. onCreate stores the activity in the static instance, which
 * Chord uses as its context and looper source. It also makes the window fullscreen, records the
 * display rotation and shows a GLSurface that starts with a splash renderer and new InGame and
 * Menu objects. Resume and pause register and unregister the surface as the accelerometer listener
 * and pause music and the engine. Key events are passed to the surface.
 */
package net.brironix.turbofly;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.turbofly.glsurface.GLSurface;

public class JumpyBall extends Activity {
	public static final int resX = 800;
	public static final int resY = 480;
	public static String sysout1 = "";
	public static float sysout2 = 0;
	public static String sysout3 = "";
	public static float sysout4 = 0;
	public static boolean PC = false; // ne pas oublier de l'éteindre pour le market !! WARNING
	public static boolean dev = false; // ne pas oublier de l'éteindre pour le market !! WARNING
	public static boolean multi = false; // ne pas oublier de l'éteindre pour le market !! WARNING
	public static boolean nyan = false; // ne pas oublier de l'éteindre pour le market !! WARNING
	public static final boolean LANDSCAPE = true;
	public static boolean KEYONLY = false;
	public static boolean COREAN = false;
	public static boolean chinese = false;
	public static boolean japanese = false;
	public static boolean essai = false;
	public static boolean blackberry = false;
	
	private SensorManager mSensorManager;
    private Sensor mSensor;
	/**
	 * Set in onCreate; Chord must not be constructed before then, because it reads this for its
	 * context and main looper.
	 */
	public static Activity instance;
	private GLSurface mGLSurfaceView;
	
	public static String fullURL = "market://search?q=pname:net.brironix.turbofly";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        System.out.println("TURBOFLY onCreate() - "+InGame.pos);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        instance = this;
        
        // requestWindowFeature must run before setContentView, so fullscreen is set up first.
        setFullscreen();
        
        // Determine metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The default display rotation is recorded before the surface is built.
        GLSurface.defOrientation = getWindowManager().getDefaultDisplay().getRotation();
        
        // Create our Preview view and set it as the content of our Activity
        BrironixTools.init(this);
        
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mGLSurfaceView = new GLSurface(this, metrics.widthPixels, metrics.heightPixels);
        GLSurface.state = 1;
        // The splash renderer is installed first; InGame and Menu are created after it and stored
        // statically on GLSurface.
        mGLSurfaceView.setRenderer(new SplashScreen(false, mGLSurfaceView));
        GLSurface.inGame = new InGame(false);
        GLSurface.menu = new Menu(false);
        setContentView(mGLSurfaceView);
        
        
    }
    protected void onPause() {
        System.out.println("TURBOFLY onPause() - "+InGame.pos);
        RokonMusic.onPause();
        // The engine is stopped only if a game has created one.
        if(InGame.eng!=null)InGame.eng.stop();
        super.onPause();
        mSensorManager.unregisterListener(mGLSurfaceView);
        mGLSurfaceView.onPause();

    }
    
    public void setFullscreen() {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    public void setNoTitle() {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    protected void onResume() {
        super.onResume();
        System.out.println("TURBOFLY onResume() - "+InGame.pos);
        // The accelerometer is looked up on each resume and registered at the fastest rate once
        // the surface has resumed.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGLSurfaceView.onResume();
        mSensorManager.registerListener(mGLSurfaceView,mSensor,SensorManager.SENSOR_DELAY_FASTEST);
        
    }
    /**
     * The surface's return value decides whether the key counts as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	return mGLSurfaceView.onKeyDown(keyCode, msg);
    }
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	return mGLSurfaceView.onKeyUp(keyCode, msg);
    }
    public boolean onTouchEvent(MotionEvent event) {
    	event.getAction();
    	// Touches are never consumed here.
    	return false;
    }
    
    /**
     * onPause runs here and again later from the lifecycle, so its steps must tolerate repeated
     * calls.
     */
    public void finish() {
    	onPause();
    	GLSurface.state = 1;
    	super.finish();
    }
    
    protected void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);

        Log.w(getClass().getName(), "SIS called");
    }
    
    protected void onDestroy() {
        // This is the same double-pause pattern as finish.
        onPause();
        super.onDestroy();
    }
}
