/*
 * Checks MyService's countdown through Robolectric. Each test seeds counters in the "TimeToNotify"
 * preferences, starts the service, advances the main looper with tick, then reads back the
 * preferences and posted notifications. The helpers share the prefs and pushes fields. start must
 * come first, since tick only runs what the started service has posted.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest
{
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("TimeToNotify", 0);
	ShadowNotificationManager pushes =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Stores the counters in GameExample.KEYS order and starts the service. */
	MyService start(int... counters)
	{
		// With fewer than six counters the remaining keys keep whatever was stored before; start()
		// with none writes nothing.
		for (int i = 0; i < counters.length; i++)
			prefs.edit().putInt(GameExample.KEYS[i], counters[i]).commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	void tick(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	int[] stored()
	{
		// The default 7 tells a key never written apart from one written as zero, so new int[6] in
		// a test proves every key was written.
		int[] counters = new int[6];
		for (int i = 0; i < 6; i++)
			counters[i] = prefs.getInt(GameExample.KEYS[i], 7);
		return counters;
	}

	/** Stopped by itself, with no further tick posted. */
	boolean stopped(MyService service)
	{
		// A zero next-task time means the main looper has nothing scheduled, so no later tick
		// remains after stopSelf.
		return shadowOf(service).isStoppedBySelf()
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
	}

	void assertPostedOnceOnTick(int tick, int id, String title, String text)
	{
		// For tick 2, one second passes with nothing posted, the second second posts under id, and
		// two more seconds must leave the very same Notification object.
		tick(tick - 1);
		assertEquals(0, pushes.size());
		tick(1);
		Notification push = pushes.getNotification(id);
		assertEquals(title, shadowOf(push).getContentTitle().toString());
		assertEquals(text, shadowOf(push).getContentText().toString());
		tick(2);
		assertSame(push, pushes.getNotification(id));
	}

	@Test
	public void countdownLoadsOnTheFirstTickAndWritesEveryCounterBack()
	{
		start(5000, 10, 20, 30, 40, 50);
		tick(1);
		// The first tick takes 1000 off the milliseconds and 1 off each other counter.
		assertArrayEquals(new int[] {4000, 9, 19, 29, 39, 49}, stored());
		// The second tick still gives 3000, so the service keeps counting from what it loaded.
		prefs.edit().putInt("TimeInMilis", 100000).commit(); // not read again
		tick(1);
		assertArrayEquals(new int[] {3000, 8, 18, 28, 38, 48}, stored());
	}

	@Test
	public void energyPushIsPostedOnceOnTheTickThatGoesBelowZero()
	{
		start(1000, 100, 100, 100, 100, 100);
		// 1000 becomes 0 on tick 1 and -1000 on tick 2, so the push comes on tick 2.
		assertPostedOnceOnTick(2, 1, "Energy is Full", "Your Energy is now Full!!  Come back and Kill some Enemies.");
	}

	@Test
	public void reminderPushIsPostedOnceAtMinusOne()
	{
		start(100000, 3, 100, 100, 100, 100);
		// 3 runs 2, 1, 0, -1, reaching -1 on tick 4.
		assertPostedOnceOnTick(4, 2, "Come Back!", "Come Back! You are being missed Enemies are growing stronger.");
	}

	@Test
	public void pushOpensTheGame()
	{
		start(0, 100, 100, 100, 100, 100);
		tick(1);
		Notification push = pushes.getNotification(1);
		int icon = app.getResources().getIdentifier("app_icon", "drawable", "com.gs.blockycopter");
		assertEquals(icon, push.icon);
		assertEquals(Notification.FLAG_AUTO_CANCEL, push.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, push.defaults);
		assertEquals(1, shadowOf(push.contentIntent).getRequestCode());
		assertEquals("com.gs.blockycopter.GameActivity",
				shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void stopOnRequestZeroesEveryCounter()
	{
		MyService service = start(9000, 10, 20, 30, 40, 50);
		tick(1);
		MyService.StopService = true;
		tick(1);
		assertArrayEquals(new int[6], stored());
		assertFalse(MyService.isServiceActive);
		assertTrue(stopped(service));
	}

	@Test
	public void countersStoredAsZeroPostBothPushesThenStop()
	{
		MyService service = start(0, 0, 0, 0, 0, 0);
		tick(1);
		// All zero posts both pushes on tick 1 (energy -1000, reminder -1), and the stop follows
		// on tick 2.
		assertEquals(2, pushes.size());
		assertFalse(stopped(service));
		tick(1);
		assertTrue(stopped(service));
	}

	@Test
	public void anyCounterOneTickShortKeepsTheServiceRunning()
	{
		for (int i = 0; i < 6; i++)
		{
			int[] counters = new int[6];
			// One counter starts one step above the all-zero case, so after the two ticks that
			// stop an all-zero service this one must still run.
			counters[i] = i == 0 ? 1000 : 1;
			MyService service = start(counters);
			tick(2);
			assertFalse(GameExample.KEYS[i], stopped(service));
			// Stopping each service here keeps it from running into the next iteration.
			MyService.StopService = true;
			tick(1);
		}
	}

	@Test
	public void serviceCreatedAgainAfterAKillResumesFromTheCountersLeft()
	{
		MyService first = start(5000, 10, 20, 30, 40, 50);
		tick(2);
		// After two ticks the stored values are 3000, 8, 18, 28, 38, 48.
		first.stopTimer(); // the kill takes the pending tick with it
		MyService second = Robolectric.buildService(MyService.class).create().get();
		// A null intent is what the system passes when it restarts a sticky service.
		assertEquals(Service.START_STICKY, second.onStartCommand(null, 0, 2));
		tick(1);
		// One more tick takes 1000 and 1 off the stored values, so the new instance resumes rather
		// than restarting.
		assertArrayEquals(new int[] {2000, 7, 17, 27, 37, 47}, stored());
	}

	@Test
	public void tickThatThrowsStopsTheService()
	{
		// A string under an int key makes getInt throw inside the tick, and the test expects the
		// service to stop itself.
		prefs.edit().putString("TimeInMilis", "soon").commit();
		MyService service = start();
		tick(1);
		assertTrue(stopped(service));
	}
}
