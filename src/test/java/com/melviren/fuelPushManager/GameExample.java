/*
 * Drives MyService under Robolectric as a printed walkthrough rather than an assertion test. It
 * seeds the "TimeToNotify" preferences from system properties, starts the service, then advances
 * the main looper one second per step. After each step it prints every counter, plus each new
 * notification with its title, its text and the activity class its tap intent names. The system
 * properties StopService and seconds choose when MyService.StopService is set and how many steps
 * run. The loop ends early once the service stops itself.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does the game's part and runs MyService under Robolectric one second at a time (README). */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	/**
	 * MyServiceTest maps positional counters onto this order, so reordering changes which counter
	 * each test value seeds.
	 */
	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

	@Test
	public void run()
	{
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = app.getSharedPreferences("TimeToNotify", 0);
		// Only keys given as system properties are written; a property that is not an integer
		// makes Integer.getInteger return null, and unboxing that for putInt throws.
		for (String key : KEYS)
			if (System.getProperty(key) != null)
				settings.edit().putInt(key, Integer.getInteger(key)).commit();

		MyService service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class))
				.create().startCommand(0, 1).get();
		NotificationManager pushes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<Notification> seen = new HashSet<>();
		// No step equals -1, so without the property StopService is never set here.
		int stopAfter = Integer.getInteger("StopService", -1);
		int seconds = Integer.getInteger("seconds", 30);
		boolean stopped = false;
		for (int second = 1; second <= seconds && !stopped; second++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			StringBuilder line = new StringBuilder("second " + second + ":");
			for (String key : KEYS)
				line.append(' ').append(key).append('=').append(settings.getInt(key, 0));
			System.out.println(line);
			for (StatusBarNotification posted : pushes.getActiveNotifications())
			{
				Notification push = posted.getNotification();
				// The set keeps a push that stays active from being printed again on later
				// seconds.
				if (seen.add(push))
					System.out.println("  push " + posted.getId() + ": \""
							+ push.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \""
							+ push.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", tap opens "
							+ shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
			}
			// This is set after the step's output, so the service only sees it during the next
			// idle step.
			if (second == stopAfter)
				MyService.StopService = true;
			stopped = shadowOf(service).isStoppedBySelf();
		}
		System.out.println("service stopped: " + stopped + ", MyService.isServiceActive: "
				+ MyService.isServiceActive);
	}
}
