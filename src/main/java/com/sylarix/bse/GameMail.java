/*
 * Collects recipient, subject and body through setters. send then starts an ACTION_SEND intent
 * typed as a mail message, so the system offers mail apps. Fields that were never set go in as
 * null.
 */
package com.sylarix.bse;

import android.app.Activity;
import android.content.Intent;

/** A mail composed in the device's mail app. */
public class GameMail {
	private String recipient;
	private String subject;
	private String body;

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void send(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}
}
