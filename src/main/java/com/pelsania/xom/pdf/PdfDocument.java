package com.pelsania.xom.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.adobe.reader.PDFDocument;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.image.RefCountedBitmap;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One PDF file opened in the PDF library. Pages render either synchronously or asynchronously; an
 * asynchronous result goes to every attached sink.
 */
public class PdfDocument
{
	private final String _filePath;
	private final PDFDocument _document;
	/**
	 * Copy-on-write lets the relay loop on the render thread while sinks attach or detach. Each
	 * loop sees a snapshot.
	 */
	private final CopyOnWriteArrayList<IPdfDocumentAdviseSink> _sinks = new CopyOnWriteArrayList<>();

	/**
	 * One relay serves every asynchronous render, so each sink receives every page result and must
	 * match pageNum itself.
	 */
	private final IPdfDocumentAdviseSink _relay = new IPdfDocumentAdviseSink()
	{
		@Override
		public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox)
		{
			for (IPdfDocumentAdviseSink sink : _sinks)
			{
				sink.onPageBitmapReady(status, pageNum, bitmap, cropBox);
			}
		}
	};

	/**
	 * Package-private, so documents are made through PdfLibrary. The constructor does not open the
	 * file.
	 */
	PdfDocument(String filePath)
	{
		_filePath = filePath;
		_document = new PDFDocument(filePath);
	}

	public boolean isOpened()
	{
		return _document.isOpened();
	}

	public boolean open()
	{
		final boolean opened = _document.open();
		DpsLog.d(DpsLogCategory.PDF, "PdfDocument.open %s: %s", _filePath, opened);
		return opened;
	}

	public void close()
	{
		_document.close();
	}

	public int getPageCount()
	{
		return _document.getPageCount();
	}

	/**
	 * @return the rendered part of the page, or null when the page is invalid or the render was
	 * cancelled
	 */
	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
	{
		final int[] size = pageSize(request);
		final Bitmap bitmap = _document.renderPage(request.pageNum, size[0], size[1], request.srcRect);
		// A null render passes through as null rather than an empty wrapper.
		return bitmap == null ? null : new RefCountedBitmap(bitmap);
	}

	/**
	 * Starts the render; the result reaches the attached sinks on another thread.
	 */
	public void getPageBitmapAsync(PdfPageBitmapRequest request)
	{
		final int[] size = pageSize(request);
		_document.renderPageAsync(request.pageNum, size[0], size[1], request.srcRect, _relay);
	}

	public void cancelGetPageBitmap()
	{
		_document.cancel();
	}

	public void attachSink(IPdfDocumentAdviseSink sink)
	{
		if (sink != null)
		{
			// addIfAbsent means a sink attached twice is called once per result.
			_sinks.addIfAbsent(sink);
		}
	}

	public void detachSink(IPdfDocumentAdviseSink sink)
	{
		if (sink != null)
		{
			_sinks.remove(sink);
		}
	}

	/**
	 * The whole page in pixels at the request's zoom: its declared size, or else its box in
	 * points.
	 */
	private int[] pageSize(PdfPageBitmapRequest request)
	{
		int width;
		int height;
		// The declared size is used only when both sides are positive; otherwise the page box is
		// used.
		if (request.declaredSize != null && request.declaredSize.width > 0 && request.declaredSize.height > 0)
		{
			width = request.declaredSize.width;
			height = request.declaredSize.height;
		}
		else
		{
			final Rect box = _document.getPageBox(request.pageNum);
			width = box.width();
			height = box.height();
		}
		// For a declared 768x1024 page at zoom 1.5, the size is 1152x1536. srcRect picks the part
		// to draw.
		return new int[] { Math.round(width * request.zoomLevel), Math.round(height * request.zoomLevel) };
	}
}
