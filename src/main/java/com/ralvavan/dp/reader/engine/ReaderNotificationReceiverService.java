/*
 * Base service that listens for reader notifications broadcast inside the app and forwards them to
 * three abstract callbacks. The first start command registers a receiver for an action made of the
 * app's package name plus a fixed suffix, and onDestroy unregisters it. Action-type notifications
 * pass on their name and parameter. A reader-type notification ends the service: an id of -1
 * reports success, any other id reports an error, and both call stopSelf.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public abstract class ReaderNotificationReceiverService extends Service
{
  /**
   * Only a suffix. The full action is the package name followed by this string, so senders must
   * build it the same way.
   */
  public static final String ACTION_READER_NOTIFICATION = ".intent.action.notification";
  public static final String EXTRA_NOTIFICATION_NAME = "notificationName";
  public static final String EXTRA_NOTIFICATION_ID = "notificationId";
  public static final String EXTRA_NOTIFICATION_PARAMETER = "notificationParameter";
  public static final String EXTRA_NOTIFICATION_TYPE = "notificationType";
  
  public static final String NOTIFICATION_TYPE_ACTION = "readerActionNotification";
  public static final String NOTIFICATION_TYPE_READER = "readerNotification";
  
  private ReaderNotificationReceiver _notificationReceiver;
  
  public abstract void onReaderErrorOccured(int notificationId, String notificationParameter);
  public abstract void onReaderNotificationReceived(String notificationName, String notificationParameter);
  public abstract void onReaderReturnedSuccessfully();
  
  @Override
  public IBinder onBind(Intent arg0) 
  {
    // Returning null means clients cannot bind, and the service is used only through start
    // commands.
    return null;
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {  
    // The null guard stops repeated start commands from registering a second receiver.
    if(_notificationReceiver == null)
    {
      createNotificationReceiver();
    }
    
    // START_STICKY asks the system to recreate the service if it is killed. The receiver is
    // registered again on the next onStartCommand.
    return START_STICKY;
  }
  
  @Override
  public void onDestroy() 
  {
    resetNotificationReceiver();
    super.onDestroy();
  }
  
  private void createNotificationReceiver()
  {
    if(_notificationReceiver != null)
    {
      resetNotificationReceiver();
    }
    
    _notificationReceiver = new ReaderNotificationReceiver();
    IntentFilter notifFilter = new IntentFilter(getPackageName() + ACTION_READER_NOTIFICATION);
    // From API 33 a runtime-registered receiver needs an export flag. RECEIVER_NOT_EXPORTED keeps
    // broadcasts from other apps from reaching it.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      this.registerReceiver(_notificationReceiver, notifFilter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      this.registerReceiver(_notificationReceiver, notifFilter);
    }
  }
  
  private void resetNotificationReceiver()
  {
    if(_notificationReceiver != null)
    {
      this.unregisterReceiver(_notificationReceiver);
      _notificationReceiver = null;
    }
  }
  
  public class ReaderNotificationReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent) 
    {
      // Repeats the action check the IntentFilter already made, using the same
      // package-name-plus-suffix string.
      if (intent.getAction().equals(context.getPackageName() + ACTION_READER_NOTIFICATION)) 
      {
        String notificationType = null;
        // -1 is both the starting value and the default for a missing key. A reader notification
        // with no id, or with no extras at all, is therefore treated as success.
        int notificationId = -1;
        String notificationName = null;
        String notificationParameter = null;
        
        Bundle bundle = intent.getExtras();
        
        if(bundle != null)
        {
          notificationType = bundle.getString(EXTRA_NOTIFICATION_TYPE);
          notificationId = bundle.getInt(EXTRA_NOTIFICATION_ID, -1);
          notificationName = bundle.getString(EXTRA_NOTIFICATION_NAME);
          notificationParameter = bundle.getString(EXTRA_NOTIFICATION_PARAMETER);
        }
        
        // Notifications with a missing or unknown type fall through both branches and are ignored.
        if(notificationType != null && notificationType.equals(NOTIFICATION_TYPE_ACTION))
        {
          onReaderNotificationReceived(notificationName, notificationParameter);
        }
        else if(notificationType != null && notificationType.equals(NOTIFICATION_TYPE_READER))
        {
          // For example, an id of -1 calls onReaderReturnedSuccessfully, while an id of 3 calls
          // onReaderErrorOccured(3, parameter). Either way the service then stops.
          if(notificationId == -1)
          {
            onReaderReturnedSuccessfully();
            stopSelf();
          }
          else
          {
            onReaderErrorOccured(notificationId, notificationParameter);
            stopSelf();
          }
        }
      }
    }
  }
}
