package com.brirato.eyestudio;

import android.graphics.Color;

/**
 * One card of the editor's list. The default backgroundColor, transparent, shows the list behind.
 */
final class CardItem
{
	final String title;
	final String text;
	final int imageResId;
	final boolean showDownload;
	int backgroundColor = Color.TRANSPARENT;

	CardItem(final String title, final String text, final int imageResId, final boolean showDownload)
	{
		this.title = title;
		this.text = text;
		this.imageResId = imageResId;
		this.showDownload = showDownload;
	}
}
