/*
 * Runs and shows a time tracker for the project that the NavigationDrawer activity has chosen.
 * Three floating menus swap visibility to show the state: fab when idle, fab2 while running and
 * fab3 while paused. Starting builds an Entry from project.timerStartedAt, and a one-second Timer
 * keeps updating and showing its amount. Pausing saves a Pause and halts that refresh, and
 * stopping ends the entry, clears the project's timer, saves both and opens EntryActivity. The
 * fields entry and pause are shared between the UI listeners and the timer threads, and most menu
 * swaps are deferred 200 ms through soon, after the collapse call.
 */
package dorlelia.timetracker;

import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ProjectFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Intent action that handleAction acts on in onStart: the activity's intent carries it when
     * the notification's stop PendingIntent reopens NavigationDrawer.
     */
    private static final String ACTION_STOP = "stop";
    /**
     * Action for the notification's plain reopen intent; handleAction ignores it, so the screen
     * just opens.
     */
    private static final String ACTION_NOOP = "noop";


    /**
     * Looked up again by id in each onStart; the click listeners and lifecycle methods use it
     * without a null check.
     */
    private Project project;

    /**
     * The current one-second refresh Timer; stopPeriodicalUpdate dereferences it, so
     * startPeriodicalUpdate must have run at least once before.
     */
    private Timer refreshUiTimer;
    /**
     * Holds only the Timer of the latest soon call; each call replaces it.
     */
    private Timer soonTimer;

    /**
     * The running entry, or null when no timer runs: set by startTimer or restored in onStart, and
     * cleared by handleStopClick. The notes watcher and updateTimer skip their entry work while it
     * is null.
     */
    private Entry entry;
    /**
     * The entry's active pause; while it is non-null the refresh task cancels itself at its next
     * tick.
     */
    private Pause pause;

    private EditText notes;

    public ProjectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.project_fragment, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        final NavigationDrawer parentActivity = (NavigationDrawer) getActivity();

        project = parentActivity.getCurrentProject();

        // reassign project so its up to date
        project = Project.findById(Project.class, project.getId());
        notes = (EditText) getView().findViewById(R.id.notes);

        // Restores a running timer: the running menu, the refresh, the latest entry, its active
        // pause (which swaps to the paused menu) and its notes. setText runs before the notes
        // watcher is attached below, so restoring the text does not save the entry.
        if(project != null && project.isTimerStarted()) {

            switchActionMenus();

            startPeriodicalUpdate();

            entry = project.getLatestEntry();
            pause = entry.getActivePause();

            if(pause != null) {
                switchActionMenuToPause();
            }

            updateTimer();

            notes.setText(entry.notes);
        }


        final FloatingActionButton startTimerButton = (FloatingActionButton) getView().findViewById(R.id.start_timer);
        final FloatingActionButton startTimerAtButton = (FloatingActionButton) getView().findViewById(R.id.start_timer_at);
        final FloatingActionButton stopTimerButton = (FloatingActionButton) getView().findViewById(R.id.stop_timer);
        final FloatingActionButton pauseTimerButton = (FloatingActionButton) getView().findViewById(R.id.pause_timer);
        final FloatingActionButton continueTimerButton = (FloatingActionButton) getView().findViewById(R.id.resume_timer);

        final FloatingActionButton stopTimerButton2 = (FloatingActionButton) getView().findViewById(R.id.stop_timer2);

        notes.clearFocus();

        // startTimer builds the entry from project.timerStartedAt and checks isTimerStarted, so
        // the project's own startTimer runs first.
        startTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                project.startTimer();
                startTimer();
            }
        });

        // Lets the user pick a clock time for the start; onTimeSet turns it into the start time
        // and then starts the timer.
        startTimerAtButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createTimePickerDialog().show();
            }

        });

        stopTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no running entry there is nothing to stop; the menus are only brought back
                // in step with the project.
                if(entry == null) {
                    Log.e("ProjectFragment", "Stop button clicked although entry is null, maybe switchActionMenus was not called");
                    switchActionMenus();
                } else {
                    getFloatingActionsMenu2().collapse();
                    // The deferred switch runs after handleStopClick has cleared the project's
                    // timer, so it shows the idle menu fab.
                    soon(new Runnable() {
                        @Override
                        public void run() {
                            switchActionMenus();
                        }
                    });
                    handleStopClick();
                }
            }
        });

        stopTimerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping from the paused menu: the deferred task first hides fab3 and shows
                // fab2, then switchActionMenus swaps fab2 for fab, because the timer is cleared by
                // then.
                getFloatingActionsMenu3().collapse();
                soon(new Runnable() {
                    @Override
                    public void run() {
                        switchActionMenuEndPause();
                        switchActionMenus();
                    }
                });
                // The stopped entry's pause is no longer current; a later timer must tick.
                pause = null;
                handleStopClick();
            }
        });

        pauseTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create new pause and save it
                pause = new Pause(entry);

                // The menu swap waits for soon, while the save and the stop of the refresh run at
                // once; with the refresh stopped, the shown time stays where it was.
                getFloatingActionsMenu2().collapse();
                soon(new Runnable() {
                    @Override
                    public void run() {
                        switchActionMenuToPause();
                    }
                });
                pause.save();
                stopPeriodicalUpdate();
            }
        });

        continueTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the active pause now and stores it, then returns to the running menu.
                pause.setEndTime();

                getFloatingActionsMenu3().collapse();
                soon(new Runnable() {
                    @Override
                    public void run() {
                        switchActionMenuEndPause();
                    }
                });
                pause.save();

                // Cleared before startPeriodicalUpdate: the refresh task reads pause on its own
                // thread and stops itself while it is still non-null.
                pause = null;

                startPeriodicalUpdate();
            }
        });

        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit writes the notes into the running entry and saves it. Nothing is written
            // while entry is null, which is why handleStopClick clears entry before it clears the
            // text field.
            @Override
            public void afterTextChanged(Editable s) {
                if(entry == null) {
                    return;
                }

                entry.notes = s.toString();
                entry.save();

            }
        });

        // Runs last, so entry and the listeners are already set up when a stop from the
        // notification arrives.
        handleAction();
    }

    /**
     * Stops the timer when the activity was opened by the notification's stop intent.
     * handleStopClick needs entry, which onStart restores only while the project's timer is
     * started.
     */
    private void handleAction() {
        String action = getActivity().getIntent().getAction();

        if(action != null && action.equals(ACTION_STOP)) {
            handleStopClick();
            switchActionMenus();

            // Clear action so it doesn't happen twice
            getActivity().getIntent().setAction(null);
        }
    }

    /**
     * Order matters. The entry is closed and the refresh stopped before the timer is cleared and
     * both records saved, so no later tick updates the finished entry. The entry is kept in
     * savedEntry because the field is nulled long before the deferred showEntry runs 200 ms later.
     */
    private void handleStopClick() {
        updateEntry();
        stopPeriodicalUpdate();
        project.clearTimer();
        project.save();
        entry.save();
        notes.clearFocus();
        updateTimer();
        final Entry savedEntry = entry;
        soon(new Runnable() {
            @Override
            public void run() {
                showEntry(savedEntry);
            }
        });
        entry = null;
        notes.setText("");
    }

    /**
     * Opens EntryActivity for the finished entry, passing only its id.
     */
    private void showEntry(Entry entry) {
        Intent intent = new Intent(getActivity(), EntryActivity.class);
        intent.putExtra("entryId", entry.getId());
        getActivity().startActivity(intent);
    }

    /**
     * Called on every refresh tick and once on stop, so the entry's end time and amount follow the
     * clock.
     */
    private void updateEntry() {
        entry.setEndTimeToNowAndUpdateAmount();
    }

    /**
     * Builds the entry from project.timerStartedAt, which is either now or a time picked in
     * onTimeSet. Then it shows it, starts the one-second refresh, collapses the idle menu and
     * defers the swap to the running menu. The project is saved before the entry.
     */
    private void startTimer() {
        entry = new Entry(project.timerStartedAt, project);
        updateTimer();
        startPeriodicalUpdate();
        getFloatingActionsMenu().collapse();
        soon(new Runnable() {
            @Override
            public void run() {
                switchActionMenus();

            }
        });
        project.save();
        entry.save();
    }

    /**
     * fab holds the idle actions (start, start at), fab2 the running ones (stop, pause) and fab3
     * the paused ones (resume, stop).
     */
    private FloatingActionsMenu getFloatingActionsMenu() {
        return (FloatingActionsMenu) getView().findViewById(R.id.fab);
    }

    private FloatingActionsMenu getFloatingActionsMenu2() {
        return (FloatingActionsMenu) getView().findViewById(R.id.fab2);
    }
    private FloatingActionsMenu getFloatingActionsMenu3() {
        return (FloatingActionsMenu) getView().findViewById(R.id.fab3);
    }

    /**
     * Ticks every second from now on a daemon thread. Each call first cancels the earlier Timer, so
     * only one ticks and stopPeriodicalUpdate cancels it.
     */
    private void startPeriodicalUpdate() {
        if (refreshUiTimer != null) {
            stopPeriodicalUpdate();
        }
        // The task cancels its own local timer, not refreshUiTimer, which a later call may already
        // have replaced.
        final Timer timer = new Timer(true);
        refreshUiTimer = timer;

        // Captured at start, so the task cancels itself once the drawer switches to another
        // project.
        final long expectedProjectId = project.getId();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancels when the fragment is no longer attached, when another project is shown
                // or when a pause is active; otherwise it refreshes the display.
                if (getActivity() == null) {
                    timer.cancel();
                    timer.purge();
                } else if (expectedProjectId != ((NavigationDrawer) getActivity()).getCurrentProject().getId() || isInPauseState()) {
                    timer.cancel();
                    timer.purge();
                } else {
                    updateTimer();
                }
            }

        }, 0, 1000);

    }

    /**
     * Runs task on the UI thread after 200 ms. Each call starts a new daemon Timer, and the task
     * calls getActivity() when it fires.
     */
    private void soon(final Runnable task) {
        soonTimer = new Timer(true);

        soonTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                getActivity().runOnUiThread(task);
            }
        }, 200);
    }

    /**
     * Cancel followed by purge drops the tasks still queued on that timer.
     */
    private void stopPeriodicalUpdate() {
        refreshUiTimer.cancel();
        refreshUiTimer.purge();
    }

    /**
     * Posts to the UI thread because the refresh task calls this from its timer thread. amount is
     * read before updateEntry, so the shown value is the one from the previous update, about one
     * second behind. Example: at the tick at 00:10 it shows 9 seconds. It shows 0 unless the timer
     * is started and entry is set.
     */
    private void updateTimer() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView timer = (TextView) getView().findViewById(R.id.timer);

                long amount = 0;
                if (project.isTimerStarted() && entry != null) {
                    amount = entry.amount;
                    updateEntry();
                }
                String text = Helper.formatTimeAmount(amount);
                timer.setText(text);
            }
        });

    }

    /**
     * Swaps only fab and fab2 and leaves fab3 as it is, so the paused stop path calls
     * switchActionMenuEndPause first.
     */
    private void switchActionMenus() {
        if (project.isTimerStarted()) {
            getFloatingActionsMenu().setVisibility(View.INVISIBLE);
            getFloatingActionsMenu2().setVisibility(View.VISIBLE);
        } else {
            getFloatingActionsMenu2().setVisibility(View.INVISIBLE);
            getFloatingActionsMenu().setVisibility(View.VISIBLE);
        }
    }

    private void switchActionMenuToPause() {
        getFloatingActionsMenu2().setVisibility(View.INVISIBLE);
        getFloatingActionsMenu3().setVisibility(View.VISIBLE);
    }

    private void switchActionMenuEndPause() {
        getFloatingActionsMenu3().setVisibility(View.INVISIBLE);
        getFloatingActionsMenu2().setVisibility(View.VISIBLE);
    }

    /**
     * The picker starts at the current hour and minute, uses the device's 12- or 24-hour setting
     * and reports the choice to onTimeSet.
     */
    private TimePickerDialog createTimePickerDialog() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Keeps today's date and the current seconds and milliseconds, and replaces only hour and
        // minute. Example: picking 09:30 at 14:05:42 gives today at 09:30:42. Dividing by 1000
        // stores epoch seconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        project.timerStartedAt = c.getTimeInMillis() / 1000;
        startTimer();
    }


    /**
     * While a timer runs, the notification carries noop and stop actions that reopen
     * NavigationDrawer.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(project.isTimerStarted()) {
            PendingIntent noop = createPendingIntent(ACTION_NOOP);
            PendingIntent stop= createPendingIntent(ACTION_STOP);
            Notification.createTimerNotification(getContext(), project, noop, stop);
        }
        // The refresh stops while the screen is hidden; onResume starts it again.
        stopPeriodicalUpdate();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Deleting the project elsewhere makes the drawer rebuild its sections and choose a
        // current project. Otherwise the refresh restarts and the notification goes away, because
        // the screen now shows the timer.
        boolean projectGotDeleted = (Project.findById(Project.class, project.getId()) == null);

        if(projectGotDeleted) {
            NavigationDrawer activity = (NavigationDrawer) getActivity();
            activity.renderSections();
            activity.setCurrentProject();
        } else {
            startPeriodicalUpdate();
            Notification.cancelTimerNotification(getContext(), project);
        }
    }

    /**
     * Read on the refresh timer's thread as well as on the UI thread.
     */
    private boolean isInPauseState() {
        return pause != null;
    }

    private PendingIntent createPendingIntent(String action) {

        // The intent reopens NavigationDrawer with the action and the project id.
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these extras.
        Intent intent = new Intent(getActivity(), NavigationDrawer.class);
        intent.setAction(action);
        intent.putExtra("projectId", project.getId());

        // The project id is the request code, so each project's notification keeps its own
        // PendingIntents; the noop and stop intents differ by action.
        return PendingIntent.getActivity(getActivity(), project.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
