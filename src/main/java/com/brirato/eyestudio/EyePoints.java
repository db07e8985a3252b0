package com.brirato.eyestudio;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * Parcel layout is 24 floats: left eye irisCenter to outerPalp, then right eye irisCenter to
 * outerPalp, with x before y.
 * writeToParcel and setPoints must keep the same order.
 */
public class EyePoints implements Parcelable
{
	// Holds the eye points, loads them from a file and passes them through a Parcel.

	private final String tag = "EyePoints";

	// Points are stored as normalized floats (between 0 and 1).
	public class Eye				// points for a single eye
	{
		public PointF irisCenter = new PointF();
		public PointF irisEdge = new PointF();
		public PointF innerLid = new PointF();
		public PointF outerLid = new PointF();
		public PointF innerPalp = new PointF();
		public PointF outerPalp = new PointF();

		public Eye()
		{
		}
	}

	/**
	 * 2 eyes × 6 points × 2 coordinates = 24.
	 */
	private final int pointCount = 24;

	public EyePoints()
	{
		leftEye = new Eye();
		rightEye = new Eye();
	}

	public EyePoints(Parcel in)
	{
		leftEye = new Eye();
		rightEye = new Eye();

		setPoints(in.createFloatArray());
	}

	/**
	 * Needs at least 24 entries: indices 0 to 11 fill the left eye and 12 to 23 the right, with
	 * even indices for x and odd for y.
	 */
	private void setPoints(float[] a)
	{
		leftEye.irisCenter.x = a[0];
		leftEye.irisCenter.y = a[1];
		leftEye.irisEdge.x = a[2];
		leftEye.irisEdge.y = a[3];
		leftEye.innerLid.x = a[4];
		leftEye.innerLid.y = a[5];
		leftEye.outerLid.x = a[6];
		leftEye.outerLid.y = a[7];
		leftEye.innerPalp.x = a[8];
		leftEye.innerPalp.y = a[9];
		leftEye.outerPalp.x = a[10];
		leftEye.outerPalp.y = a[11];

		rightEye.irisCenter.x = a[12];
		rightEye.irisCenter.y = a[13];
		rightEye.irisEdge.x = a[14];
		rightEye.irisEdge.y = a[15];
		rightEye.innerLid.x = a[16];
		rightEye.innerLid.y = a[17];
		rightEye.outerLid.x = a[18];
		rightEye.outerLid.y = a[19];
		rightEye.innerPalp.x = a[20];
		rightEye.innerPalp.y = a[21];
		rightEye.outerPalp.x = a[22];
		rightEye.outerPalp.y = a[23];
	}

	// File operations
	// Returns 0 on success, -1 for out-of-range values, -2 for read errors, -3 for close errors, -4 for too few values.
	public final int loadFromFile(Context context, String filename)
	{
		BufferedReader in = null;

		// A null context reads filename as a filesystem path instead of an asset.
		boolean useAssets = (context != null);

		float[] a = new float[pointCount];

		int i = 0, ret = 0;
		String s;

		try
		{
			if (useAssets)
				in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename),"UTF-8"));
			else
				in = new BufferedReader(new FileReader(filename));

			// Read the values from the file
			while (true)
			{
				// Read a string from the file
				s = in.readLine();

				// Blank lines are skipped and not counted. Lines after the 24th are read but
				// ignored, and the loop only stops at end of file.
				if (i<pointCount)
				{
					if (s!=null && !s.isEmpty())
					{
						// We have a valid entry.
						float lfv = Float.parseFloat(s);
						// An out-of-range value is still stored. The -1 can later be replaced by
						// -2, -3 or -4.
						if (lfv<0.0f || lfv>1.0f) ret = -1;
						a[i] = lfv;

						i++;
					}
				}

				if (s==null) break;			// end of file
			}

			in.close();
		}
		catch (Exception e)
		{
			// A line that is not a float also lands here, leaving the remaining slots at 0.
			ret = -2;
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (Exception e)
			{
				ret = -3;
			}
		}

		// -4 replaces any earlier code.
		if (i<pointCount)
		{
			ret = -4;
		}

		// Runs even on failure, so slots that were never read become 0.
		setPoints(a);

		return ret;
	}

	public Eye leftEye;
	public Eye rightEye;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		float a[] = new float[]{
				leftEye.irisCenter.x, leftEye.irisCenter.y,
				leftEye.irisEdge.x, leftEye.irisEdge.y,
				leftEye.innerLid.x, leftEye.innerLid.y,
				leftEye.outerLid.x, leftEye.outerLid.y,
				leftEye.innerPalp.x, leftEye.innerPalp.y,
				leftEye.outerPalp.x, leftEye.outerPalp.y,
				rightEye.irisCenter.x, rightEye.irisCenter.y,
				rightEye.irisEdge.x, rightEye.irisEdge.y,
				rightEye.innerLid.x, rightEye.innerLid.y,
				rightEye.outerLid.x, rightEye.outerLid.y,
				rightEye.innerPalp.x, rightEye.innerPalp.y,
				rightEye.outerPalp.x, rightEye.outerPalp.y
		};

		dest.writeFloatArray(a);
	}

	@SuppressWarnings("rawtypes")
	public static final Creator CREATOR = new EyePointsCreator();
}
