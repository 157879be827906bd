/*
 * Login session that delegates to a SyncClient kept in a static field, which is replaced each time
 * a screen is built. startDialog splits the comma-separated scopes and starts login with this
 * object as listener. Completion stores the client's token and expiry, and both kinds of failure
 * forward their message to onError. logout clears the client before the base logout runs.
 */
package mojo;

import android.os.Bundle;

import net.brinevio.buka.game.AuthException;
import net.brinevio.buka.game.Codec;
import net.brinevio.buka.game.LoginSession;
import net.brinevio.buka.game.SyncClient;
import net.brinevio.buka.game.SyncException;
import net.brinevio.buka.game.SyncListener;

public final class OnlineSyncScreen extends LoginSession implements SyncListener
{
  static SyncClient onlineSync;

  public OnlineSyncScreen(final String appId)
  {
    super(appId);
    onlineSync = new SyncClient(appId);
  }

  @Override
  public final void onCancel()
  {
    cancel();
  }

  @Override
  public final void onComplete(Bundle values)
  {
    storeToken(onlineSync.getToken(), onlineSync.getExpiresAt());
  }

  @Override
  public final void startDialog(String scopesArg)
  {
    String[] scopes = Codec.split(",", scopesArg);
    onlineSync.login(MainActivity.instance, scopes, this);
  }

  @Override
  public final void onFailure(SyncException error)
  {
    onError(error.getMessage());
  }

  @Override
  public final void onFailure(AuthException error)
  {
    onError(error.getMessage());
  }

  @Override
  public final void logout()
  {
    onlineSync.clear(1L);
    super.logout();
  }
}
