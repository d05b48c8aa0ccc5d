/*
 * Downloads the update file on a worker thread, streams it into the manager's apkPath, and reports
 * through the manager's handler. It sends 1 after each chunk with progress updated, 2 at end of
 * stream, and 3 on any exception. The loop also stops once cancelled is set.
 */
package com.fenvevik.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {
	private UpdateManager manager;
	DownloadTask(UpdateManager manager) {
		super();
		this.manager = manager;
	}

	public final void run() {
		// With no URL set, nothing happens and no message is sent.
		if (manager.apkUrl != null) {
			HttpURLConnection httpConnection = null;
			InputStream softWareStream = null;
			FileOutputStream fos = null;
			try {
				int totalSize = 0;
				int downloadCount = 0;
				if (manager.updateDir != null) {
					URL url = new URL(manager.apkUrl);
					httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.connect();
					totalSize = httpConnection.getContentLength();

					softWareStream = httpConnection
							.getInputStream();

					File dir = new File(manager.updateDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					String apkFileName = manager.apkPath;
					File file = new File(apkFileName);
					fos = new FileOutputStream(file);

					int readSize = 0;
					byte[] tempByte = new byte[1024];
					do {
						readSize = softWareStream.read(tempByte);
						// Example: with a content length of 2048 and 1024 bytes read so far,
						// progress is 50. The final read of -1 adds nothing.
						downloadCount += Math.max(readSize, 0);
						// Without a content length the share downloaded is unknown.
						int percent = totalSize > 0 ? (int) (((float) downloadCount / (float) totalSize) * 100) : 0;
						manager.progress = percent;
						manager.handler.sendEmptyMessage(1);
											// End of stream sends 2, which installs the file. A
											// loop ended by cancelling never sends it.
											if(readSize <= 0) {
												manager.handler.sendEmptyMessage(2);
												break;
											} else {
												fos.write(tempByte, 0, readSize);
							}
									} while (!manager.cancelled);
				}
			} catch (Exception e) {
				e.printStackTrace();
				manager.handler.sendEmptyMessage(3);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (softWareStream != null) {
						softWareStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
		}
	}

}
