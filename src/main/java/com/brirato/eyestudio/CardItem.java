package com.brirato.eyestudio;

/**
 * One card of the editor's list. A negative backgroundColor leaves the card's own background.
 */
final class CardItem
{
	final String title;
	final String text;
	final int imageResId;
	final boolean showDownload;
	int backgroundColor = -1;

	CardItem(final String title, final String text, final int imageResId, final boolean showDownload)
	{
		this.title = title;
		this.text = text;
		this.imageResId = imageResId;
		this.showDownload = showDownload;
	}
}
