/*
 * Forwards each orientation angle from the Android OrientationListener to
 * GameSurfaceView.setOrientation, and run() later rounds it to a quarter turn.
 */
package mojo;

import android.view.OrientationListener;


final class OrientationWatcher extends OrientationListener
{

	private GameSurfaceView gameView;

	public OrientationWatcher(GameSurfaceView gameView)
    {
	    super(gameView.getContext());
	    
	    this.gameView = gameView;
    }

	public final void onOrientationChanged(int orientation)
	{
		gameView.setOrientation(orientation);
	}

}
