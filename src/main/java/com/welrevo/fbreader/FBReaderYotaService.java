/*
 * Android service whose onBind returns null, so binding gives no interface.
 */
package com.welrevo.fbreader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FBReaderYotaService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
