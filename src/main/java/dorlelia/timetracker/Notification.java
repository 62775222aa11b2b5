/*
 * Shows or removes the ongoing "timer is running" notification for a project, with a stop action
 * and a tap action that the caller supplies as PendingIntents.
 */
package dorlelia.timetracker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class Notification {
  public static void createTimerNotification(Context context, Project project, PendingIntent startApp, PendingIntent stopIntent) {
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_access_time_black_24dp)
        .setContentTitle(project.name + " " + context.getString(R.string.timer))
        .setContentText(context.getString(R.string.timer_is_running))
        .addAction(R.drawable.ic_pause_white_24dp, context.getString(R.string.stop), stopIntent)
        .setContentIntent(startApp)
        .setWhen(0)
        .setOngoing(true);

    // The project id, narrowed to int, serves as the notification id, so each project has at most
    // one timer notification and cancelTimerNotification removes it using the same id.
    getNotificationManager(context).notify(project.getId().intValue(), notificationBuilder.build());
  }

  public static void cancelTimerNotification(Context context, Project project) {
    getNotificationManager(context).cancel(project.getId().intValue());
  }

  private static NotificationManager getNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
