/*
 * Posts push-message notifications through a custom RemoteViews layout that shows the current
 * time, a title and a message, and cancels them by ID. The shorter overloads fill in empty Intents
 * and reuse the title as ticker text, then delegate to the eight-argument version. A separate
 * six-argument version builds the same layout but starts from the sound default and sets no
 * ticker. Every post reassigns the shared notification and manager fields.
 */
package com.tortenix.member.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;

public class NotificationUtil {

	/**
	 * Both fields are overwritten on each call, so they hold only the most recently built
	 * notification and manager.
	 */
	private Notification notification;
	private NotificationManager notificationManager;

	public void showPushMessageNotification(Context context,
			int notificationID, String title, String message) {
		// Passes two fresh, empty Intents and request code 0.
		showPushMessageNotification(context, notificationID, title, message,
				new Intent(), new Intent(), 0);
	}

	public void showPushMessageNotification(Context context,
			int notificationID, String title, String message, Intent extraData,
			Intent content, int requestcode) {
		// Title is passed twice, so the ticker text and the layout title are the same string.
		showPushMessageNotification(context, notificationID, title, title,
				message, extraData, content, requestcode);
	}

	public void showPushMessageNotification(Context context,
			int notificationID, String smallTitle, String title,
			String message, Intent extraData, Intent content, int requestcode) {
		// notificationID is the PendingIntent request code, so each ID gets its own PendingIntent;
		// an existing matching one takes this call's extras.
		PendingIntent.getActivity(context,
				notificationID, extraData, PendingIntent.FLAG_UPDATE_CURRENT);
		// This PendingIntent, built from content, is what fires when the user taps the
		// notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notificationID, content, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.tickerText = smallTitle;
		notification.when = System.currentTimeMillis();
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_push_message);
		// The displayed time comes from DateUtil when the notification is posted, apart from the
		// when timestamp.
		notification.contentView.setTextViewText(R.id.txt_time, DateUtil.getTime());
		notification.contentView.setTextViewText(R.id.txt_title, title);
		notification.contentView.setTextViewText(R.id.txt_message, message);
		notification.contentIntent = pendingIntent;
		notification.flags = 268697616;
		// On a freshly constructed Notification, defaults starts at zero, so this enables lights
		// only.
		notification.defaults = notification.defaults|Notification.DEFAULT_LIGHTS;
		// Posting under an ID that is already shown replaces that notification rather than adding
		// a second one.
		notificationManager.notify(notificationID, notification);
	}

	public void showPushMessageNotification(Context context,
			int notificationID, String title, String message,
			Intent content, int requestcode) {

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notificationID, content, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
        notification.defaults = Notification.DEFAULT_SOUND;
		notification.icon = R.mipmap.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_push_message);
		notification.contentView.setTextViewText(R.id.txt_time, DateUtil.getTime());
		notification.contentView.setTextViewText(R.id.txt_title, title);
		notification.contentView.setTextViewText(R.id.txt_message, message);
		notification.contentIntent = pendingIntent;
		notification.flags = 268697616;
		// The OR keeps the sound default set earlier, so this variant both plays the default sound
		// and flashes lights.
		notification.defaults = notification.defaults|Notification.DEFAULT_LIGHTS;
		notificationManager.notify(notificationID, notification);
	}

	public void updateNotification(Context context, int notificationID) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void clearNotification(Context context, int NotificationID) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under this ID. An ID with nothing showing has no effect.
		notificationManager.cancel(NotificationID);
		if(notificationManager!=null){
			notificationManager.cancel(NotificationID);
		}
	}
}
