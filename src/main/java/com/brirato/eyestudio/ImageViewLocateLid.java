package com.brirato.eyestudio;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The eye corners (innerLid, outerLid) and a point on the upper (innerPalp) and lower (outerPalp)
 * lid edge, as fractions of a crop centred on the iris. Which corner is nearer the nose depends on
 * the eye, so the user drags them into place.
 */
public class ImageViewLocateLid extends ImageViewLocateIris
{
	PointF innerLid = new PointF(0.2f,0.5f);
	PointF outerLid = new PointF(0.8f,0.5f);
	PointF innerPalp = new PointF(0.5f,0.35f);
	PointF outerPalp = new PointF(0.5f,0.65f);

	{ markers = new PointF[] { innerLid, outerLid, innerPalp, outerPalp }; }

	public ImageViewLocateLid(Context context)
	{
		super(context);
	}

	public ImageViewLocateLid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
