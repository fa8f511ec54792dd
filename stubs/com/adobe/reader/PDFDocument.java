// Stand-in for the outside PDF library (com.adobe.reader), which cannot be had here. A PDF renderer
// is not rebuilt: open() checks the file's header and reads its page count and page box, and a
// page "renders" as a plain white page with a thin frame, at the requested size and part.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDocument
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID_PAGE = 1;
	public static final int STATUS_CANCELLED = 6;
	public static final int STATUS_OUT_OF_MEMORY = 7;

	private static final int MAX_SCAN_BYTES = 8 * 1024 * 1024;
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
	private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
	private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	private final String _path;
	private boolean _opened = false;
	private int _pageCount = 0;
	private Rect _pageBox = new Rect(0, 0, 612, 792);
	private volatile boolean _cancelled = false;

	public PDFDocument(String path)
	{
		_path = path;
	}

	public synchronized boolean open()
	{
		final File file = new File(_path);
		if (!file.isFile())
		{
			return false;
		}
		final byte[] bytes = new byte[(int) Math.min(file.length(), MAX_SCAN_BYTES)];
		try (InputStream in = new FileInputStream(file))
		{
			int read = 0;
			while (read < bytes.length)
			{
				final int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
		}
		catch (IOException e)
		{
			return false;
		}
		final String text = new String(bytes, Charset.forName("ISO-8859-1"));
		if (!text.startsWith("%PDF-"))
		{
			return false;
		}
		int pages = 0;
		final Matcher page = PAGE.matcher(text);
		while (page.find())
		{
			pages++;
		}
		final Matcher count = COUNT.matcher(text);
		while (count.find())
		{
			pages = Math.max(pages, Integer.parseInt(count.group(1)));
		}
		_pageCount = Math.max(pages, 1);
		final Matcher box = MEDIA_BOX.matcher(text);
		if (box.find())
		{
			_pageBox = new Rect(Math.round(Float.parseFloat(box.group(1))), Math.round(Float.parseFloat(box.group(2))),
					Math.round(Float.parseFloat(box.group(3))), Math.round(Float.parseFloat(box.group(4))));
		}
		_opened = true;
		return true;
	}

	public synchronized boolean isOpened()
	{
		return _opened;
	}

	public synchronized void close()
	{
		_opened = false;
	}

	public synchronized int getPageCount()
	{
		return _pageCount;
	}

	/**
	 * @return the page's box in PDF points (the same for every page in this stand-in)
	 */
	public synchronized Rect getPageBox(int pageNum)
	{
		return new Rect(_pageBox);
	}

	/**
	 * Renders the part srcRect of the page scaled to pageWidth x pageHeight pixels.
	 *
	 * @return the bitmap, or null for an invalid page, a closed document or a cancelled render
	 */
	public Bitmap renderPage(int pageNum, int pageWidth, int pageHeight, Rect srcRect)
	{
		_cancelled = false;
		if (!isOpened() || pageNum < 0 || pageNum >= getPageCount())
		{
			return null;
		}
		final Rect src = srcRect == null || srcRect.isEmpty() ? new Rect(0, 0, pageWidth, pageHeight) : srcRect;
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(src.width(), 1), Math.max(src.height(), 1), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.translate(-src.left, -src.top);
		canvas.drawColor(Color.WHITE);
		final Paint frame = new Paint();
		frame.setStyle(Paint.Style.STROKE);
		frame.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, pageWidth - 1, pageHeight - 1, frame);
		return _cancelled ? null : bitmap;
	}

	/**
	 * Renders on a thread of its own and reports to the sink.
	 */
	public void renderPageAsync(final int pageNum, final int pageWidth, final int pageHeight, final Rect srcRect,
			final IPdfDocumentAdviseSink sink)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int status;
				Bitmap bitmap = null;
				try
				{
					bitmap = renderPage(pageNum, pageWidth, pageHeight, srcRect);
					status = bitmap != null ? STATUS_OK : (_cancelled ? STATUS_CANCELLED : STATUS_INVALID_PAGE);
				}
				catch (OutOfMemoryError e)
				{
					status = STATUS_OUT_OF_MEMORY;
				}
				sink.onPageBitmapReady(status, pageNum, bitmap, getPageBox(pageNum));
			}
		}, "PDFDocument-render").start();
	}

	public void cancel()
	{
		_cancelled = true;
	}
}
