/*
 * Reads the game's settings from the app's resources on every call: mail texts, social and store
 * addresses, the public key, the expansion file versions and sizes, and the rating delay. Only the
 * two XML addresses pass through uri, which turns an empty string into null.
 */
package com.sylarix.bse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

/** The game's settings, read from res/values/settings.xml. */
public class GameSettings {
	private final Resources res;
	private final String packageName;

	public GameSettings(Context context) {
		res = context.getResources();
		packageName = context.getPackageName();
	}

	/** An empty address in the settings counts as unset. */
	private String uri(int id) {
		String value = res.getString(id);
		// Callers therefore test for null rather than emptiness; a string made only of spaces is
		// kept as it is.
		return value.length() == 0 ? null : value;
	}

	public boolean isPremiumAppEdition() { return res.getBoolean(R.bool.premium_app_edition); }

	public String getMailNewsRecipient() { return res.getString(R.string.mail_news_recipient); }
	public String getMailNewsSubject() { return res.getString(R.string.mail_news_subject); }
	public String getMailNewsBody() { return res.getString(R.string.mail_news_body); }
	public String getMailTFRecipient() { return res.getString(R.string.mail_tf_recipient); }
	public String getMailTFSubject() { return res.getString(R.string.mail_tf_subject); }
	public String getMailTFBody() { return res.getString(R.string.mail_tf_body); }
	public String getMailGMFLRecipient() { return res.getString(R.string.mail_gmfl_recipient); }
	public String getMailGMFLSubject() { return res.getString(R.string.mail_gmfl_subject); }
	public String getMailGMFLBody() { return res.getString(R.string.mail_gmfl_body); }

	public String getUriFacebook() { return res.getString(R.string.uri_facebook); }
	public String getUriTwitter() { return res.getString(R.string.uri_twitter); }
	public String getUriMpgUrlXml() { return uri(R.string.uri_mpg_url_xml); }
	public String getUriMarketingXml() { return uri(R.string.uri_marketing_xml); }

	/** The store page of this game. */
	public Intent getStoreIntent() {
		return getAdtIntent(packageName);
	}

	/** The store page of the given package. */
	public Intent getAdtIntent(String adtPackageName) {
		// Appends the package name directly to the uri_store prefix, with no separator, so the
		// prefix must end exactly where a package name begins.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.uri_store) + adtPackageName));
	}

	public String getPublicKey() { return res.getString(R.string.public_key); }
	public int getMainVersion() { return res.getInteger(R.integer.main_version); }
	/**
	 * Sizes are stored as integer resources and widened to long, so they cannot exceed the int
	 * range.
	 */
	public long getMainSize() { return res.getInteger(R.integer.main_size); }
	public int getPatchVersion() { return res.getInteger(R.integer.patch_version); }
	public long getPatchSize() { return res.getInteger(R.integer.patch_size); }
	/**
	 * In seconds; GameRatingTimer multiplies it by 1000.
	 */
	public long getRateDelay() { return res.getInteger(R.integer.rate_delay); }
}
