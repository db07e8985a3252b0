/*
 * Eye colour and eye shadow for ActivityEditorBase.nces1.
 * Pixels are read and written through Bitmap.getPixels/setPixels only.
 * Mask of 1 byte a pixel: eye opening coverage 0..255.
 * Mask of 3 bytes a pixel: iris coverage, shadow band alpha, eye of the band (1 left, 2 right).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define PI 3.14159265f

typedef struct
{
	float ax, ay, r;	/* iris centre and radius */
	float cx, cy, len;	/* inner corner, eye width */
	float ux, uy, nx, ny;	/* axis c->d, normal pointing down the image */
	float ku, kl;		/* lid curves t = k * s * (len - s) */
} Eye;

static float clamp01(float v)
{
	return v < 0 ? 0 : v > 1 ? 1 : v;
}

/* Curve factor of the lid through c, (x, y) and d. */
static float lidk(const Eye *e, float x, float y)
{
	float s = (x - e->cx) * e->ux + (y - e->cy) * e->uy;
	float t = (x - e->cx) * e->nx + (y - e->cy) * e->ny;
	float lo = 0.05f * e->len;
	s = s < lo ? lo : s > e->len - lo ? e->len - lo : s;
	return t / (s * (e->len - s));
}

/* p: a, b, c, d, e, f as x, y pairs. */
static void setup(Eye *e, const float *p, float scale)
{
	float dx = p[6] - p[4], dy = p[7] - p[5];
	e->ax = p[0];
	e->ay = p[1];
	e->r = hypotf(p[2] - p[0], p[3] - p[1]) * scale;
	e->cx = p[4];
	e->cy = p[5];
	e->len = hypotf(dx, dy);
	if (e->len < 1)
		e->len = 1;
	e->ux = dx / e->len;
	e->uy = dy / e->len;
	e->nx = -e->uy;
	e->ny = e->ux;
	if (e->ny < 0)
	{
		e->nx = -e->nx;
		e->ny = -e->ny;
	}
	e->ku = lidk(e, p[8], p[9]);
	e->kl = lidk(e, p[10], p[11]);
}

/* Coverage 0..1 of the opening between the lids at axis position s, t. */
static float opening(const Eye *e, float s, float t)
{
	float q = s * (e->len - s), a = e->ku * q, b = e->kl * q;
	if (s < 0 || s > e->len)
		return 0;
	return clamp01(fminf(t - fminf(a, b), fmaxf(a, b) - t));
}

/*
 * Shadow band alpha 0..1 above the upper lid. Shape 1: thin even arc, 2: wide arc,
 * 3: wing rising towards the outer corner. Sizes are fractions of the eye width.
 */
static float band(const Eye *e, int shape, float hf, float s, float t)
{
	float x = s / e->len, sc = s < 0 ? 0 : s > e->len ? e->len : s;
	float h, lift = 0, d;
	if (shape == 1)
	{
		if (x < 0 || x > 1)
			return 0;
		h = 0.12f * fminf(1, 5 * x * (1 - x));
	}
	else if (shape == 2)
	{
		if (x < -0.15f || x > 1.15f)
			return 0;
		h = 0.4f * sinf(PI * (x + 0.15f) / 1.3f);
	}
	else
	{
		if (x < 0 || x > 1.4f)
			return 0;
		h = x < 1 ? 0.15f + 0.2f * x : 0.35f * (1.4f - x) / 0.4f;
		lift = x > 1 ? 0.6f * (x - 1) : 0;
	}
	h *= e->len * hf;
	d = e->ku * sc * (e->len - sc) - lift * e->len - t;	/* height above the lid */
	if (d <= 0 || d >= h)
		return 0;
	return fminf(d, 1) * clamp01(2 * (1 - d / h));
}

/* HSV (degrees, 0..1, 0..1) to RGB 0..255. */
static void hsv2rgb(const float *hsv, float *rgb)
{
	int i;
	for (i = 0; i < 3; i++)
	{
		float k = fmodf(5 - 2 * i + hsv[0] / 60, 6), m = fminf(k, 4 - k);
		rgb[i] = 255 * hsv[2] * (1 - hsv[1] * clamp01(m));
	}
}

/* Blends pixel p towards (r, g, b) by w, keeping its alpha. */
static int mix(int p, const float *c, float w)
{
	int i, o = p & 0xff000000;
	for (i = 0; i < 3; i++)
	{
		int sh = 16 - 8 * i, v = (p >> sh) & 255;
		float n = v + (fminf(c[i], 255) - v) * w;
		o |= (int)(n + 0.5f) << sh;
	}
	return o;
}

static void pixels(JNIEnv *env, jobject bmp, jmethodID m, jintArray a, int x, int y, int w, int h)
{
	(*env)->CallVoidMethod(env, bmp, m, a, 0, w, x, y, w, h);
}

JNIEXPORT jint JNICALL Java_com_brirato_eyestudio_ActivityEditorBase_nces1(JNIEnv *env, jclass cls,
	jobject photo, jobject out, jobject tpl, jfloatArray xyA, jbyteArray m3A, jbyteArray m1A,
	jint left, jint top, jint right, jint bottom, jboolean new3, jboolean new1, jfloatArray parA)
{
	jclass bc;
	jmethodID gw, gh, gp, sp;
	jintArray all, tarr = NULL;
	jint *tp = NULL;
	int w, h, rw, rh, n, tw = 0, th = 0, i, k, shape, dir, ncol;
	int bx0[2], bx1[2], by0[2], by1[2];
	float xy[24], par[17], col[3][3];
	Eye eye[2];
	unsigned char *m3, *m1;
	jint *px;

	if (photo == NULL || out == NULL)
		return -1;
	bc = (*env)->GetObjectClass(env, photo);
	gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
	gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
	gp = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
	sp = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
	w = (*env)->CallIntMethod(env, photo, gw);
	h = (*env)->CallIntMethod(env, photo, gh);
	if ((*env)->CallIntMethod(env, out, gw) != w || (*env)->CallIntMethod(env, out, gh) != h)
		return -2;
	if (left < 0 || top < 0 || right >= w || bottom >= h || right < left || bottom < top)
		return -3;
	if (xyA == NULL || (*env)->GetArrayLength(env, xyA) < 24)
		return -4;
	if (parA == NULL || (*env)->GetArrayLength(env, parA) < 17)
		return -5;
	rw = right - left + 1;
	rh = bottom - top + 1;
	n = rw * rh;
	if (m3A == NULL || (*env)->GetArrayLength(env, m3A) < n * 3)
		return -6;
	if (m1A == NULL || (*env)->GetArrayLength(env, m1A) < n)
		return -7;
	(*env)->GetFloatArrayRegion(env, xyA, 0, 24, xy);
	(*env)->GetFloatArrayRegion(env, parA, 0, 17, par);

	/* The whole photo; the rectangle is edited in px. */
	all = (*env)->NewIntArray(env, w * h);
	px = malloc(sizeof(jint) * n);
	if (all == NULL || px == NULL)
	{
		free(px);
		return -8;
	}
	pixels(env, photo, gp, all, 0, 0, w, h);
	if (tpl != NULL)
	{
		tw = (*env)->CallIntMethod(env, tpl, gw);
		th = (*env)->CallIntMethod(env, tpl, gh);
		tarr = (*env)->NewIntArray(env, tw * th);
		if (tarr != NULL)
			pixels(env, tpl, gp, tarr, 0, 0, tw, th);
	}
	if ((*env)->ExceptionCheck(env))
	{
		free(px);
		return -8;
	}
	for (i = 0; i < rh; i++)
		(*env)->GetIntArrayRegion(env, all, (top + i) * w + left, rw, px + i * rw);
	if (tarr != NULL)
		tp = (*env)->GetIntArrayElements(env, tarr, NULL);
	m3 = (unsigned char *)(*env)->GetByteArrayElements(env, m3A, NULL);
	m1 = (unsigned char *)(*env)->GetByteArrayElements(env, m1A, NULL);

	setup(&eye[0], xy, par[1]);
	setup(&eye[1], xy + 12, par[1]);
	shape = (int)par[0] > 3 ? 3 : (int)par[0];
	if (new1 || new3)
	{
		for (i = 0; i < n; i++)
		{
			float x = left + i % rw, y = top + i / rw, o = 0, iris = 0, b = 0, v;
			int be = 0;
			for (k = 0; k < 2; k++)
			{
				const Eye *e = &eye[k];
				float s = (x - e->cx) * e->ux + (y - e->cy) * e->uy;
				float t = (x - e->cx) * e->nx + (y - e->cy) * e->ny;
				o = fmaxf(o, opening(e, s, t));
				iris = fmaxf(iris, clamp01(e->r - hypotf(x - e->ax, y - e->ay) + 0.5f));
				v = shape > 0 ? band(e, shape, par[16], s, t) : 0;
				if (v > b)
				{
					b = v;
					be = k + 1;
				}
			}
			if (new1)
				m1[i] = (unsigned char)(o * 255 + 0.5f);
			if (new3)
			{
				m3[i * 3] = (unsigned char)(iris * 255 + 0.5f);
				m3[i * 3 + 1] = (unsigned char)(b * 255 + 0.5f);
				m3[i * 3 + 2] = (unsigned char)be;
			}
		}
	}

	/* Bounding box of each eye's band, for the gradient. */
	for (k = 0; k < 2; k++)
	{
		bx0[k] = by0[k] = 1 << 30;
		bx1[k] = by1[k] = -1;
	}
	for (i = 0; i < n; i++)
	{
		k = m3[i * 3 + 2] - 1;
		if (m3[i * 3 + 1] == 0 || k < 0 || k > 1)
			continue;
		bx0[k] = bx0[k] < i % rw ? bx0[k] : i % rw;
		bx1[k] = bx1[k] > i % rw ? bx1[k] : i % rw;
		by0[k] = by0[k] < i / rw ? by0[k] : i / rw;
		by1[k] = by1[k] > i / rw ? by1[k] : i / rw;
	}
	dir = (int)par[14];
	ncol = (int)par[4] < 1 ? 1 : (int)par[4] > 3 ? 3 : (int)par[4];
	for (k = 0; k < ncol; k++)
	{
		int c;
		hsv2rgb(par + 5 + k * 3, col[k]);
		for (c = 0; c < 3; c++)
			col[k][c] *= par[2];
	}

	for (i = 0; i < n; i++)
	{
		int x = i % rw, y = i / rw;
		float o = m1[i] / 255.0f, iris = m3[i * 3] / 255.0f, b = m3[i * 3 + 1] / 255.0f;
		/* Eye colour: the template over the iris circle of the nearer eye. */
		if (tp != NULL && iris > 0 && o > 0)
		{
			float fx = left + x, fy = top + y, c[3];
			const Eye *e = &eye[hypotf(fx - eye[0].ax, fy - eye[0].ay) <= hypotf(fx - eye[1].ax, fy - eye[1].ay) ? 0 : 1];
			int tx = (int)((fx - e->ax) / (2 * e->r) * tw + tw * 0.5f);
			int ty = (int)((fy - e->ay) / (2 * e->r) * th + th * 0.5f);
			jint t;
			tx = tx < 0 ? 0 : tx >= tw ? tw - 1 : tx;
			ty = ty < 0 ? 0 : ty >= th ? th - 1 : ty;
			t = tp[ty * tw + tx];
			c[0] = (t >> 16) & 255;
			c[1] = (t >> 8) & 255;
			c[2] = t & 255;
			px[i] = mix(px[i], c, par[3] * ((t >> 24) & 255) / 255.0f * iris * o);
		}
		/* Eye shadow: gradient of the colours across the band's box, outside the opening. */
		k = m3[i * 3 + 2] - 1;
		if (shape > 0 && b > 0 && o < 1 && k >= 0 && k <= 1)
		{
			float p, c[3];
			int j, q;
			if (dir <= 1)
				p = bx1[k] > bx0[k] ? (float)(x - bx0[k]) / (bx1[k] - bx0[k]) : 0;
			else
				p = by1[k] > by0[k] ? (float)(y - by0[k]) / (by1[k] - by0[k]) : 0;
			if (dir == 1 || dir == 3)
				p = 1 - p;
			p *= ncol - 1;
			j = p >= ncol - 1 ? (ncol > 1 ? ncol - 2 : 0) : (int)p;
			p -= j;
			for (q = 0; q < 3; q++)
				c[q] = ncol > 1 ? col[j][q] + (col[j + 1][q] - col[j][q]) * p : col[0][q];
			px[i] = mix(px[i], c, par[15] * b * (1 - o));
		}
	}

	(*env)->ReleaseByteArrayElements(env, m1A, (jbyte *)m1, 0);
	(*env)->ReleaseByteArrayElements(env, m3A, (jbyte *)m3, 0);
	if (tp != NULL)
		(*env)->ReleaseIntArrayElements(env, tarr, tp, JNI_ABORT);
	for (i = 0; i < rh; i++)
		(*env)->SetIntArrayRegion(env, all, (top + i) * w + left, rw, px + i * rw);
	free(px);
	pixels(env, out, sp, all, 0, 0, w, h);
	return (*env)->ExceptionCheck(env) ? -8 : 0;
}
