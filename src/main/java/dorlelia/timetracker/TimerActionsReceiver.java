/*
 * Receives the pause, stop and continue broadcasts whose PendingIntents its static factories
 * build. Each broadcast looks up the project from the projectId extra and acts on that project's
 * latest entry. Stop ends the entry, clears the project's timer, saves both, cancels the
 * notification and opens EntryActivity. Other actions are only logged.
 */
package dorlelia.timetracker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerActionsReceiver extends BroadcastReceiver {

    public static final String PAUSE = "pause";
    public static final String STOP = "stop";
    public static final String CONTINUE = "continue";

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing.
        long projectId = intent.getLongExtra("projectId", -1);
        Project project =  Project.findById(Project.class, projectId);
        String action = intent.getAction();

        if(action.equals(PAUSE)) {
            handlePause(context, project);
        } else if(action.equals(STOP)) {
            handleStop(context, project);
        } else if(action.equals(CONTINUE)){
            handleContinue(context, project);
        } else {
            Log.d("app", "Unable to handle action '" + action + "' in TimerActionsReceiver.onReceive");
        }
    }

    private void handleContinue(Context context, Project project) {
        // Ends the latest entry's active pause now; such a pause must exist.
        Pause pause = project.getLatestEntry().getActivePause();
        pause.setEndTime();
        pause.save();
    }

    private void handleStop(Context context, Project project) {
        Entry entry = project.getLatestEntry();

        // The entry is closed before the timer is cleared and both are saved, in the same order
        // ProjectFragment uses.
        entry.setEndTimeToNowAndUpdateAmount();

        project.clearTimer();

        project.save();
        entry.save();

        Notification.cancelTimerNotification(context, project);
        startEntryActivity(context, project, entry);
    }

    private void startEntryActivity(Context context, Project project, Entry entry) {
        Intent intent = new Intent(context, EntryActivity.class);
        // Needed because the activity is started from a receiver's context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("projectId", project.getId());
        intent.putExtra("entryId", entry.getId());
        context.startActivity(intent);
    }

    private void handlePause(Context context, Project project) {
        // Records a new pause on the latest entry.
        new Pause(project.getLatestEntry()).save();
    }

    public static PendingIntent pauseTimer(Context context, Project project) {
        return createPendingIntent(context, project, PAUSE);
    }
    public static PendingIntent stopTimer(Context context, Project project) {
        return createPendingIntent(context, project, STOP);
    }
    public static PendingIntent continueTimer(Context context, Project project) {
        return createPendingIntent(context, project, CONTINUE);
    }

    /**
     * FLAG_UPDATE_CURRENT lets an existing matching PendingIntent take the new extras.
     */
    private static PendingIntent createPendingIntent(Context context, Project project, String action) {
        Intent intent = new Intent(context, TimerActionsReceiver.class);
        intent.setAction(action);
        intent.putExtra("projectId", project.getId());

        // The project id is the request code, so each project keeps its own PendingIntents; the
        // actions make the intents differ.
        return PendingIntent.getBroadcast(context, project.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
