/*
 * Second broadcast receiver, also with an empty onReceive that ignores every broadcast.
 */
package com.garlatro.ztdr.platform.marsdaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
