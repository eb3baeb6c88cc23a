/*
 * Task listener that hands a finished task's outcome to static members of RemoteConfigManager,
 * passing along the manager it was built with.
 */
package app.perf;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.config.RemoteConfigManager;

public final class RemoteConfigListener implements OnSuccessListener<Object>, OnFailureListener{
  public final RemoteConfigManager configManager;

  public RemoteConfigListener(RemoteConfigManager configManager) {
    this.configManager = configManager;
  }

  @Override
  public void onSuccess(Object result) {
    // The success result must be a Boolean or null; anything else throws ClassCastException here.
    RemoteConfigManager.a(configManager, (Boolean) result);
  }

  @Override
  public void onFailure(Exception exception) {
    RemoteConfigManager.Ɋ(configManager, exception);
  }
}
