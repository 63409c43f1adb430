/*
 * Fills a code field from SMS. On any change to the message store, it reads the newest inbox
 * message from one sender and copies the first run of digits in that message.
 */
package com.welleno.wawuworkers.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store and puts the digits of the newest message from sender into codeInput.
 */
public class SmsObserver extends ContentObserver {

	private Activity activity;
	private EditText codeInput;
	private String sender;

	public SmsObserver(Activity activity, Handler handler, EditText codeInput, String sender) {
		super(handler);
		this.activity = activity;
		this.codeInput = codeInput;
		this.sender = sender;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[]{"body"}, "address=?", new String[]{sender}, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// The first run of 4 to 8 digits wins. For example, the body "code 123456, 5 min" sets
			// 123456, and a 9-digit run yields its first 8 digits.
			Matcher matcher = Pattern.compile("\\d{4,8}").matcher(cursor.getString(0));
			if (matcher.find()) {
				codeInput.setText(matcher.group());
			}
		}
		cursor.close();
	}
}
