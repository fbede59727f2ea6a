/*
 * Turns alarm broadcasts scheduled by HuntingSafari into status-bar notifications. It reads the
 * title, message, target class name and id from the intent, builds a tap intent for that class
 * with a notification type, and posts the notification under the same id.
 */
package com.brilador.forestshooter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		{
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			String unityClass = intent.getStringExtra("unityClass");
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			// Without any one of these extras the broadcast is dropped and nothing is shown.
			if (unityClass == null || title == null || message == null) {
				return;
			}
			// A missing id falls back to 0, which is then used as both the request code and the
			// notification id.
			int id = intent.getIntExtra("id", 0);
			Class<?> unityPlayerClass;
			try {
				// The class is resolved by name; an unknown name logs the stack trace and shows
				// nothing.
				unityPlayerClass = Class.forName(unityClass);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Intent mIntent = new Intent(context, unityPlayerClass);
			// The check is case-sensitive and "weapon" wins: "New weapon and Energy" gives 1,
			// "Energy full" gives 0, anything else gives 2.
			if (message.contains("weapon")) {
				mIntent.putExtra(HuntingSafari.NotifyType, 1);
			} else if (message.contains("Energy")) {
				mIntent.putExtra(HuntingSafari.NotifyType, 0);
			} else {
				mIntent.putExtra(HuntingSafari.NotifyType, 2);
			} 
				
			// The notification id is the request code, so each notification keeps its own tap
			// intent; FLAG_UPDATE_CURRENT only updates one that replaces the same id.
			PendingIntent pi = PendingIntent.getActivity(context, id, mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification mNotification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher).setTicker("Title")
					// 设置通知的事件消息
					.setContentTitle(title).setContentText(message)
					.setContentIntent(pi).build();

			// 设置发出提示音
			mNotification.defaults |= Notification.DEFAULT_SOUND;

			// Plain assignment makes auto-cancel the only flag, so tapping the notification
			// dismisses it.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			// 把Notification传递给NotificationManager
			manager.notify(id, mNotification);
			
		}
	}
}
