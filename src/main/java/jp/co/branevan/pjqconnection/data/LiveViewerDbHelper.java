/*
 * Provides one process-wide helper for the PJQuickConnection.db3 database, created on the first
 * getDatabaseMgr call; contexts passed on later calls are ignored.
 */
package jp.co.branevan.pjqconnection.data;

import android.content.Context;

public class LiveViewerDbHelper extends CustomSQLiteOpenHelper {
	private static final String DB_NAME = "PJQuickConnection.db3";
	private static LiveViewerDbHelper mInstance;

	public static LiveViewerDbHelper getDatabaseMgr(Context context) {
		if (null == mInstance) {
			mInstance = new LiveViewerDbHelper(context);
		}
		return mInstance;
	}

	private LiveViewerDbHelper(Context context) {
		super(context, DB_NAME);
	}

	@Override
	protected boolean isDBUpdate() {
		return false;
	}
}
