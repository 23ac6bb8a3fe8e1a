// Stand-in for B4A's runtime: Notification.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
	private String icon;
	private boolean vibrate = true;
	private Notification notification;

	public void Initialize() {
	}

	public void setIcon(String drawable) {
		icon = drawable;
	}

	public void setVibrate(boolean value) {
		vibrate = value;
	}

	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
		Context c = ba.context;
		NotificationChannel channel = new NotificationChannel("mblive", "MB LIVE", NotificationManager.IMPORTANCE_LOW);
		channel.enableVibration(vibrate);
		c.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		notification = new Notification.Builder(c, "mblive")
				.setSmallIcon(c.getResources().getIdentifier(icon, "drawable", c.getPackageName()))
				.setContentTitle(title).setContentText(body)
				.setContentIntent(PendingIntent.getActivity(c, 0, new Intent(c, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE))
				.build();
	}

	public Notification getObject() {
		return notification;
	}
}
