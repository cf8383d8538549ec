/*
 * Forwards lifecycle events to a SubKeepSoftAutoText, reacting only to ON_DESTROY by calling
 * onDestroy, and it returns early for onAny dispatches. A non-null MethodCallsLogger must approve
 * the call, so the logger can block a duplicate onDestroy.
 */
package com.midabex.newhomebuh.presentation.customview.autotext;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SubKeepSoftAutoText_LifecycleAdapter implements GeneratedAdapter {
  final SubKeepSoftAutoText target;

  SubKeepSoftAutoText_LifecycleAdapter(SubKeepSoftAutoText target) {
    this.target = target;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        target.onDestroy();
      }
    }
  }
}
