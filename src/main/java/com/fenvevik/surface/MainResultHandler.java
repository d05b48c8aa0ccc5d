/*
 * Handles version-check results on the main screen. For a VersionResponse on what=1000 it records
 * a timestamp. On a responded result 0 it shows an update dialog when the version code is
 * positive, then resets the service state to 0.
 */
package com.fenvevik.surface;

import android.os.Handler;
import android.os.Message;

import com.fenvevik.database.UpdateManager;
import com.fenvevik.model.VersionResponse;

final class MainResultHandler implements Handler.Callback{
	private MainActivity activity;
	MainResultHandler(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case 1000:
		{
			if (msg.obj instanceof VersionResponse)
			{
				VersionResponse response = (VersionResponse) msg.obj;
				// The timestamp is set before isResponded is checked, so version checks with no
				// response also update it.
				ServiceCore.setTimestamp(System.currentTimeMillis());
				if (response.isResponded())
				{
					switch(response.getResultCode())
					{
					case 0:
					{
						if (response.getVersionCode() > 0)
						{
							UpdateManager um = new UpdateManager(activity);
							um.setDownloadUrl(response.getDownloadUrl());
							um.setApkFileName(response.getApkFileName());
							// Uses the same description layout as the login screen: app name,
							// version line, then update notes only when they are non-empty.
							StringBuffer description = new StringBuffer(activity.getText(R.string.app_name).toString());
							description.append("\n版本：");
							description.append(response.getVersionName());
							if (response.getUpdateContent() != null && response.getUpdateContent().length() > 0)
							{
								description.append("\n更新内容：\n");
								description.append(response.getUpdateContent());
							}
							um.showUpdateDialog(description.toString());
						}

						ServiceCore.setState(0);

						break;
					}

					}
				}
			}
			break;
		}
		}
		return true;
	}

}
