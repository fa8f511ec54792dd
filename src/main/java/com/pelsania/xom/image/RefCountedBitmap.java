package com.pelsania.xom.image;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A bitmap shared by several holders. It starts with one reference; each retain() adds one and
 * each release() drops one. The bitmap is recycled when the last reference is released.
 */
public class RefCountedBitmap
{
	/**
	 * The bitmap and its count, shared by every RefCountedBitmap made from the same bitmap.
	 */
	static final class Shared
	{
		final Bitmap bitmap;
		final AtomicInteger count = new AtomicInteger(1);

		Shared(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}
	}

	/**
	 * This is shared with every object made by toPdf(). They all count against one counter and
	 * recycle one bitmap.
	 */
	final Shared _shared;

	public RefCountedBitmap(Bitmap bitmap)
	{
		this(new Shared(bitmap));
	}

	RefCountedBitmap(Shared shared)
	{
		_shared = shared;
	}

	/**
	 * @return the bitmap, or null once every reference was released
	 */
	public Bitmap getBitmap()
	{
		// Only this getter checks the count. getWidth, getHeight and getByteCount still read the
		// bitmap after it was released.
		return _shared.count.get() > 0 ? _shared.bitmap : null;
	}

	public int getWidth()
	{
		return _shared.bitmap.getWidth();
	}

	public int getHeight()
	{
		return _shared.bitmap.getHeight();
	}

	public int getByteCount()
	{
		return _shared.bitmap.getByteCount();
	}

	public RefCountedBitmap retain()
	{
		// getAndIncrement returns the old count. If that count is zero or less, the increment is
		// undone so a released bitmap is never revived.
		if (_shared.count.getAndIncrement() <= 0)
		{
			_shared.count.decrementAndGet();
			throw new IllegalStateException("Bitmap already released");
		}
		return this;
	}

	public void release()
	{
		// Only the release that takes the count to exactly 0 recycles. Extra releases drive it
		// negative without recycling again.
		if (_shared.count.decrementAndGet() == 0 && !_shared.bitmap.isRecycled())
		{
			_shared.bitmap.recycle();
		}
	}

	/**
	 * @return a PDF bitmap over the same pixels holding its own reference, so this one may be
	 * released afterwards
	 */
	public RefCountedPdfBitmap toPdf()
	{
		// Retains first, so the new object owns its own reference and this one can be released. If
		// this one was already released, the call throws.
		retain();
		return new RefCountedPdfBitmap(_shared);
	}
}
