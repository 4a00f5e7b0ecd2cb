package com.google.firebase.messaging;

// Stand-in for Firebase's FirebaseMessagingService: a service that hands each intent it is started
// with to onNewToken (action com.google.firebase.messaging.NEW_TOKEN, extra "token") or else, as a
// message, to onMessageReceived.

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.RemoteMessage;

public abstract class FirebaseMessagingService extends Service {
	/**
	 * Handlers run inline here, unlike Firebase's background thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
				onNewToken(intent.getStringExtra("token"));
			} else {
				Bundle extras = intent.getExtras();
				onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onDeletedMessages() {
	}

	public void onNewToken(String token) {
	}
}
