/*
 * Builds a send intent with an optional recipient, body and file attachment, then opens a chooser
 * so the user picks the mail app.
 */
package com.raldabex.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raldabex.base.R;
import com.raldabex.base.log.Loger;

import java.io.File;

/**
 * Emails related utils
 */
public class EmailUtils {

	public static void sendEmail(Context context, String to, String subject, String body, File attachment){

	    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("text/html");

	    // The device name and app version are added to the subject only when a recipient is set.
	    if (StringUtils.isEmpty(to) == false) {
	    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ to });
	    	subject = getSubjectWithInfo(context, subject);
	    }
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    if (StringUtils.isEmpty(body) == false){
	    	emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	    }
	    if (attachment != null && attachment.exists()) {
	    	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(attachment));
	    }

	    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_email)));
	}

	private static String getSubjectWithInfo(Context context, String subject) {
		StringBuilder sb = new StringBuilder();

		// A null subject becomes an empty string. For example, "Help" turns into "Help.  "
		// followed by the device name, a comma and the version.
		if (subject != null) {
		  sb
		    .append(subject)
		    .append(".  ")
		    .append(Loger.deviceName())
		    .append(",")
		    .append(Loger.version(context));
		  }

		return sb.toString();
	}

}
