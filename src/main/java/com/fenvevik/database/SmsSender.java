/*
 * Sends text messages through the default SmsManager, including a message to the stored emergency
 * number.
 */
package com.fenvevik.database;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class SmsSender {
	private UserSettings settings;

 	public SmsSender(Context context) {
		this.settings = new UserSettings(context);
	}
 	/**
 	 * divideMessage splits long text into parts that each fit one message. Each part goes out
 	 * separately, with no sent or delivery callbacks.
 	 */
 	public final static void sendSms(String phone, String content) {
 		SmsManager manager = SmsManager.getDefault();
 		if(manager != null) {
			ArrayList texts = manager.divideMessage(content);
			for(Iterator it = texts.iterator(); it.hasNext(); ) {
 				String text = (String) it.next();
				manager.sendTextMessage(phone, null, text, null, null);
			}
		}
 	}
 	/**
 	 * Returns false only when no emergency number is stored. True means sending was requested, not
 	 * that the message was delivered.
 	 */
 	public final boolean sendEmergencyMessage() {
 		boolean result = false;
 		String phoneNumber = this.settings.getEmergencyTel();
 		if(phoneNumber != null) {
			String content = this.settings.getEmergencyContent();
			SmsSender.sendSms(phoneNumber, content);
			result = true;
 		} else {
			result = false;
 		}
 		return result;
 	}
}
