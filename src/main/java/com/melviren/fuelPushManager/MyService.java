/*
 * A started Android service that runs six countdowns, ticking once a second on its own Handler.
 * Each tick saves every counter to the "TimeToNotify" preferences, so a recreated instance resumes
 * from the saved values. onCreate schedules mUpdateTime, and each run calls updateTime. When the
 * static StopService flag is set, updateTime zeroes the stored counters and stops the service.
 * Otherwise it loads the counters once, decrements them and posts a notification through showPush
 * when the energy or reminder counter crosses below zero. It reschedules itself until all counters
 * pass their end thresholds.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service 
{
	public static  String EnergyText;
		 /**
		  * Stays false until the first tick loads the counters from preferences; a stop resets it
		  * so the next instance reloads them.
		  */
		 public static  boolean isServiceActive=false;
		 /**
		  * Read at the start of every tick; other code can set it to make the next tick clear the
		  * stored counters and end the service.
		  */
		 public static  boolean StopService=false;
	 
		 
		 /**
		  * The package whose icon and launch intent showPush uses for every notification.
		  */
		 final public String PackageName="com.gs.blockycopter";
	private final Handler mHandler = new Handler();

	/**
	 * Counted in milliseconds and reduced by 1000 per tick; the other five counters drop by one
	 * per tick.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weaklyTimeLeft;
	int monthlyTimeLeft;
public static	String ReminderText;
	@Override
	public void onCreate() {
		super.onCreate();
        		isServiceActive=false;
        		StopService=false;
        		// Removes any callback that is already queued, so only one tick chain runs.
        		stopTimer();
			Log.e("", " Service Start");
			mHandler.postDelayed(mUpdateTime, 1000);
	}

	
	Runnable mUpdateTime=new Runnable() {

	        public void run() {

	        	try
	        	{
	        		updateTime();
	        	}
	        	catch (Exception e) {
	        		
	        		// Any exception during a tick ends the service, because nothing reschedules
	        		// mUpdateTime.
	        		stopSelf();
				}
	        }
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}


	void updateTime()
	{
		Log.e("", " timer started ");
		if(StopService)
		{
			mHandler.removeCallbacks(mUpdateTime);	
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis",0);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();
			isServiceActive=false;
			stopSelf();

		}
		else
		{
			
			// Counters are read from storage only once per instance; later ticks work on the
			// in-memory fields.
			if(isServiceActive==false)
			{
				isServiceActive=true;
			SharedPreferences settings=getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			//// if service is killed we will start it with left time 
			energyPushTimeLeft=settings.getInt("TimeInMilis", 0);
			Log.e("", " energyPushTime = "+energyPushTimeLeft);
			reminderTimeLeft=settings.getInt("ReminderCallDuration", 0);
			Log.e("", " timeReminder = "+reminderTimeLeft);
			
			healthTimeLeft=settings.getInt("healthTimer", 0);
			
			
			dailyTimeLeft=settings.getInt("dailyLeaderBoardTimer", 0);
			weaklyTimeLeft=settings.getInt("weaklyLeaderBoardTimer", 0);
			monthlyTimeLeft=settings.getInt("MonthlyLeaderBoardTimer", 0);
			
				}
			// For a stored value of 2500, ticks give 1500, 500 and then -500. The -500 tick falls
			// inside the window checked below and notifies exactly once.
			energyPushTimeLeft=energyPushTimeLeft-1000;
			Log.e("", energyPushTimeLeft+"");
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis",energyPushTimeLeft);
			prefEditor.commit();

			reminderTimeLeft=reminderTimeLeft-1;
			Log.e("", (reminderTimeLeft)+"");
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();
		
			healthTimeLeft=healthTimeLeft-1;
			Log.e("", (healthTimeLeft)+"");
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();
		
			
			dailyTimeLeft=dailyTimeLeft-1;
			Log.e("", (dailyTimeLeft)+"");
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();
			
			weaklyTimeLeft=weaklyTimeLeft-1;
			Log.e("", (weaklyTimeLeft)+"");
			prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
			prefEditor.commit();
			
			monthlyTimeLeft=monthlyTimeLeft-1;
			Log.e("", (monthlyTimeLeft)+"");
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();
			
			

			
			
			if(energyPushTimeLeft<0 && energyPushTimeLeft>=-1000)
			{
				showPush("Energy is Full","Your Energy is now Full!!  Come back and Kill some Enemies.",1);
			}
			// Only the tick that brings the counter to -1 notifies. A stored 0, as left by a stop,
			// therefore notifies on the first tick.
			if (reminderTimeLeft<0 && reminderTimeLeft>=-1) 
				{
				
				showPush("Come Back!","Come Back! You are being missed Enemies are growing stronger.",2);
			}
			
			
			// Starting from all zeros, the second tick leaves -2 and -2000, which meets every
			// condition, so the service stops.
			if(monthlyTimeLeft <-1 && weaklyTimeLeft< -1 && dailyTimeLeft< -1 && healthTimeLeft< -1 && reminderTimeLeft< -1 &&  energyPushTimeLeft< -1000)
			{
				Log.e("", " Stopping Service ");
				stopSelf(); 
			}
			else
			mHandler.postDelayed(mUpdateTime, 1000);
		}
	}
	

	void showPush(CharSequence title,CharSequence disc,int id)
	{
		Log.e("showPush", title.toString());
		    
		NotificationManager mNotificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
		int icon;
        Resources res=getResources();
        String activeIcon;
		  try {
			  icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
		      } catch (PackageManager.NameNotFoundException e) {
			  // When that package cannot be found, the icon is looked up by resource name inside
			  // it instead.
			  activeIcon="app_icon";
			  icon= res.getIdentifier(activeIcon, "drawable", PackageName);
			  e.printStackTrace();
		      }
			
		Notification notification = new Notification(icon,title,System.currentTimeMillis());
		Intent notificationIntent = (getPackageManager().getLaunchIntentForPackage(PackageName));
	
		// Using id as the request code keeps the energy and reminder intents apart.
		// FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, notificationIntent, 
		PendingIntent.FLAG_CANCEL_CURRENT);
		
		notification.setLatestEventInfo(this,title,disc, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		if (mNotificationManager != null) {
			// Notifying with the same id replaces an earlier notification of that kind instead of
			// adding a second one.
			mNotificationManager.notify(id, notification);
		}
	}
	
	public void stopTimer()
	{
		try
		{
			mHandler.removeCallbacks(mUpdateTime);
		}
		catch(Exception e)
		{}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		// START_STICKY: the system recreates the service after a kill, and
		// onCreate then reloads the counters.
		return START_STICKY;
	}
}
