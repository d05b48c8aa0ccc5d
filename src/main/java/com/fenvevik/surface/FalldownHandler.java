/*
 * Runs the emergency alert on the handler's thread once the fall-down countdown has posted message
 * 1. It does so only if the warning is still active, so a dismiss always wins. It builds and sends
 * an SMS, broadcasts the emergency action, queues an SosAlert to the server and closes the warning
 * screen.
 */
package com.fenvevik.surface;

import android.content.Intent;
import android.os.Message;

import com.fenvevik.database.SmsSender;
import com.fenvevik.database.UserSettings;
import com.fenvevik.model.SosAlert;

final class FalldownHandler implements android.os.Handler.Callback{
	private FalldownWarning warning;
	FalldownHandler(FalldownWarning base){
		warning = base;
	}
	@Override
	public final boolean handleMessage(Message msg) {
	    String emergencyTel;
	    switch (msg.what) {
	    case 1:
	        // A cancel that came after the countdown ended still stops the alert.
	        if (!warning.active) {
	            break;
	        }
            UserSettings preferences = new UserSettings(warning);
	        
	        // The text is the title, followed by the labelled location and time only when each is
	        // non-null. With an address but no time, it is the title, the location label and the
	        // address, with no time part.
	        StringBuffer buffer = new StringBuffer();
            
	        buffer.append(warning.getText(R.string.fall_down_sms_title));
	        if (warning.address != null) {
	            buffer.append(warning.getText(R.string.fall_down_sms_location_title));
	            buffer.append(warning.address);
	        }
	        if (warning.time != null) {
	            buffer.append(warning.getText(R.string.fall_down_sms_time_title));
	            buffer.append(warning.time);
	        }
	        //send sms to emergency numbers;
            emergencyTel = preferences.getEmergencyTel();
            // One call with the single emergency number string from the settings.
            SmsSender.sendSms(emergencyTel, buffer.toString());
	        
	        Intent intent = new Intent();
	        // ServiceCore registers its event receiver for this action, so the service gets the
	        // broadcast.
	        intent.setAction("com.fenvevik.show.EMERGENCY_VETERINARY_ACTIVITY");
	        warning.sendBroadcast(intent);
	        // Sent with the session id, the moment the alert fires, the stored position and the
	        // address. ServiceCore.dispatch holds it in the pending queue if the request worker is
	        // not yet up.
	        SosAlert emergencyMessage = new SosAlert(ServiceCore.getSessionId(), System.currentTimeMillis(), warning.latitude, warning.longitude, warning.address, 0);
	        ServiceCore.dispatch(emergencyMessage);
	        
	        warning.finish();
	        break;
	    }
	    // Every message is marked as handled; codes other than 1 do nothing.
	    return true;
	}
}
