/*
 * Handles the confirm-email prompt. On the positive button it builds a send intent addressed to
 * the app's support address, with the app's label as subject and device details as body, and lets
 * the user pick an email app. Any other button does nothing.
 */
package com.brirato.eyestudio;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class EmailConfirmListener implements DialogInterface.OnClickListener
{
	final ActivityBase activity;
	
	EmailConfirmListener(ActivityBase activity)
		{ this.activity = activity; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				{
				    // Prepare data.
					String recipient = activity.getString(R.string.email_addr);
					// labelRes is the app's own name resource, so the subject is the app's name.
					String subject = activity.getString(activity.getApplicationInfo().labelRes);
					// For example, the body reads "[maker:model:sdk:info]." followed by a blank
					// line, so the user's text goes below the device details.
					String body = "[" + android.os.Build.MANUFACTURER + ":" + android.os.Build.MODEL + ":" + android.os.Build.VERSION.SDK_INT + ":" + com.brirato.vyslib.DisplayUtils.getDeviceInfo(activity) + "].\n\n";
				    // Send email using an external app.
					Intent intent;
					try
					{
						intent = new Intent(Intent.ACTION_SEND);    
						intent.setType("plain/text");
						// When no installed app handles the intent, a long toast is shown and no
						// chooser is started.
						if (com.brirato.vyslib.DisplayUtils.isIntentAvailable(intent, activity) == false)
							{ com.brirato.vyslib.DisplayUtils.showMessage(activity.getString(R.string.err_no_emailintent), Toast.LENGTH_LONG, activity); }
						else
						{
							if (recipient != null)
								{ intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ recipient }); }
							if (subject != null)
								{ intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); }
							if (body != null)
								{ intent.putExtra(android.content.Intent.EXTRA_TEXT, body); }
							// The chooser makes the user pick an email app each time.
							activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.dialog_title_chooseemailclient)));
						}
					}
					catch (ActivityNotFoundException ex)
						{ EyeStudioApp.sendError( "ActivityBase", "SendEmailErr", activity); }
				}
			// The positive case falls through to here after sending, and any failure to start an
			// activity is reported as an error event instead.
			default: break;
		}
	}
}
