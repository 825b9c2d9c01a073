/*
 * Counts entries for one package in the use_app_feature_survey context log provider. getAppUsage
 * queries the content URI built from the authority and table name, filtering on app_id equal to
 * the package name. It returns the number of matching rows.
 */
package com.samsung.android.mfi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ContextUtils {

	public static final String cont                    = "content://";
	public static final String CONTEXT_TABLE_NAME      = "use_app_feature_survey";
	public static final String CONTEXT_AUTHORITY       = "com.samsung.android.providers.context.log."+CONTEXT_TABLE_NAME;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(CONTEXT_AUTHORITY, CONTEXT_TABLE_NAME, 110);
	}

	public static final Uri CONTEXT_AUTHORITY_URI = Uri.parse(cont + CONTEXT_AUTHORITY);

	public static final Uri SCONTEXT_CONTENT_URI = Uri.withAppendedPath(CONTEXT_AUTHORITY_URI, CONTEXT_TABLE_NAME);
	public static final String SFLOATING_APPID = "app_id";

	public static int getAppUsage(Context context, String packageName ) {
		int getAppUsage = 0;
		try{	   
			ContentResolver contentResolver = context.getContentResolver();
			String strSelect = SFLOATING_APPID+"=?";
			String[] strSelectionArgs = {packageName};

			// The count starts at 0 and stays 0 when the cursor is null or the query throws, since
			// the exception is only printed. Callers cannot tell "no usage" from "provider
			// unavailable".
			Cursor cursor = contentResolver.query(SCONTEXT_CONTENT_URI, null, strSelect, strSelectionArgs, null);
			if(cursor != null) {
				// Only the row count matters, so no columns are read and a null projection is
				// passed to the query.
				getAppUsage = cursor.getCount();
				cursor.close();
			} else {
				Log.d("MFIAppWidget", "ContextUtils - getAppUsage() - cursor is NULL");
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		Log.d("MFIAppWidget", "ContextUtils - getAppUsage() - packageName: "+packageName+" - getAppUsage: "+getAppUsage);
		return getAppUsage;
	}
}
