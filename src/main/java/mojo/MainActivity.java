/*
 * Hosts the game as a single fullscreen, untitled activity whose content is one GameSurfaceView.
 * Creation builds the GameCore instance and the view, attaches the view to PlatformHelper and
 * starts the license check. Key, touch and trackball input are handed straight to the view. Pause
 * and destroy are forwarded to it, and activity results go to an open online sync screen. The
 * static instance and view fields are what other classes use to reach the activity and surface.
 */
package mojo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
    private static GameSurfaceView view;
    public static GameCore game;
    /**
     * The whole event goes to the view, and its return value tells Android whether the event was
     * consumed.
     */
    public boolean dispatchKeyEvent( final KeyEvent event ){
        return view.dispatchKeyEvent( event );
    }
    public boolean dispatchTouchEvent( final MotionEvent event ){
        return view.dispatchTouchEvent( event );
    }
    public boolean dispatchTrackballEvent( final MotionEvent event ){
        return view.dispatchTrackballEvent( event );
    }
    static MainActivity instance;
    public void onCreate( final Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        // Set first, because code started from here reads MainActivity.instance to get the
        // activity's services.
        MainActivity.instance = this;
        final Window window = getWindow();
        window.setBackgroundDrawable( null );
        window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Android accepts window features only before content is set, so this must run before
        // setContentView below.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        game = new net.brinevio.buka.game.GameMain();
        MainActivity.view = new GameSurfaceView( this );
        PlatformHelper.instance.attachView( view );
        setContentView( view );
        LicenseManager.checkLicense( this );
    }
    protected void onDestroy(){
        // The view is shut down before the license checker is destroyed.
        MainActivity.view.shutdown();
        LicenseManager.destroyChecker();
        super.onDestroy();
    }
    protected void onPause(){
        MainActivity.view.onPause();
        super.onPause();
    }
    protected void onResume(){
        super.onResume();
    }
    public void onActivityResult( final int requestCode, final int resultCode, final Intent intent ){
        super.onActivityResult( requestCode, resultCode, intent );
        // Results reach a sync screen only while one exists, so results from other requests are
        // dropped.
        if( OnlineSyncScreen.onlineSync != null )
            OnlineSyncScreen.onlineSync.handleActivityResult( requestCode, resultCode, intent );
    }
}
