/*
 * Handles JPush broadcasts. Registration and custom-message intents are only logged. Notification
 * arrivals and taps change the shared AppConfig.count and post a Counter event through EventBus so
 * subscribers can refresh. A tap also opens MainActivity, passing along the push's extra JSON
 * string.
 */
package com.ralroza.android.dkdq.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralroza.android.dkdq.base.AppConfig;
import com.ralroza.android.dkdq.event.Counter;
import com.ralroza.android.dkdq.util.LogUtil;
import com.ralroza.android.dkdq.view.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Fetched lazily on the first broadcast and kept for later broadcasts handled by this receiver
	 * instance.
	 */
	private  NotificationManager notificationManager ;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(notificationManager == null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		LogUtil.debug("MyReceiver", "onReceive - " + intent.getAction() + ", extras: " + bundle.toString());

		// The action string picks the branch; any action not matched here falls through to the
		// final log-only branch.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
	        LogUtil.debug("MyReceiver", "JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	        LogUtil.debug("MyReceiver", "接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
	        LogUtil.debug("MyReceiver", "接受到推送下来的通知");
	
	        handleNotificationReceived(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtil.debug("MyReceiver", "用户点击打开了通知");

			handleNotificationOpened(context, bundle);

		} else {
			LogUtil.debug("MyReceiver", "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Increments the count only when the extras parse as JSON and is_msg equals 1. Extras that are
	 * not JSON, or that lack is_msg, throw JSONException, which is caught and printed, so the
	 * count stays unchanged.
	 */
	private void handleNotificationReceived(Context context, Bundle bundle) {
		String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			JSONObject obj =new JSONObject(extrasStr);
			if (obj.getInt("is_msg") == 1) {
				AppConfig.count += 1;
				EventBus.getDefault().post(new Counter(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void handleNotificationOpened(Context context, Bundle bundle) {
		// The guard keeps the count at zero or above. Every opened notification decrements it,
		// whatever its is_msg value. When the count is 0, a tap changes nothing and no event is
		// posted.
		if (AppConfig.count > 0) {
			AppConfig.count -= 1;
			EventBus.getDefault().post(new Counter(0));
		}

		LogUtil.debug("MyReceiver", " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		LogUtil.debug("MyReceiver", "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));
		String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtil.debug("MyReceiver", "extras : " + extrasStr);
		Intent main = new Intent(context, MainActivity.class);
		main.putExtra("extras",extrasStr);
		// A receiver's context is not an activity, so the new-task flag is needed for
		// startActivity to launch MainActivity from here.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(main);
	}


}
