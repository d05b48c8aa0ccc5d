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
		if (manager.apkUrl != null) {
			try {
				int totalSize = 0;
				int downloadCount = 0;
				if (manager.updateDir != null) {
					URL url = new URL(manager.apkUrl);
					HttpURLConnection httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.connect();
					totalSize = httpConnection.getContentLength();

					InputStream softWareStream = httpConnection
							.getInputStream();

					File dir = new File(manager.updateDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					String apkFileName = manager.apkPath;
					File file = new File(apkFileName);
					FileOutputStream fos = new FileOutputStream(file);

					int readSize = 0;
					byte[] tempByte = new byte[1024];
					do {
						readSize = softWareStream.read(tempByte);
						downloadCount += readSize;
						int percent = (int) (((float) downloadCount / (float) totalSize) * 100);
						manager.progress = percent;
						manager.handler.sendEmptyMessage(1);
											if(readSize <= 0) {
												manager.handler.sendEmptyMessage(2);
												break;
											} else {
												fos.write(tempByte, 0, readSize);
							}
									} while (!manager.cancelled);
					fos.close();
					softWareStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
