package com.pelsania.xom.pdf;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF library: hands out documents and closes them again.
 */
public class PdfLibrary
{
	/**
	 * Guarded by its own lock, since documents are handed out and released through the same list.
	 */
	private final List<PdfDocument> _documents = new ArrayList<>();

	PdfLibrary()
	{
	}

	/**
	 * @return a new, not yet opened document, or null when there is no such file
	 */
	public PdfDocument newPdfDocument(String filePath)
	{
		// A null path, a missing file or a folder gives null, and the path is logged.
		if (filePath == null || !new File(filePath).isFile())
		{
			DpsLog.w(DpsLogCategory.PDF, "No PDF file at %s", filePath);
			return null;
		}
		final PdfDocument document = new PdfDocument(filePath);
		synchronized (_documents)
		{
			_documents.add(document);
		}
		return document;
	}

	public void releasePdfDocument(PdfDocument document)
	{
		if (document != null)
		{
			// Pending renders are cancelled before the document closes.
			document.cancelGetPageBitmap();
			document.close();
			synchronized (_documents)
			{
				_documents.remove(document);
			}
		}
	}

	/**
	 * Closes every document handed out; they reopen on their next render.
	 */
	public void releaseResources()
	{
		final List<PdfDocument> documents;
		synchronized (_documents)
		{
			// Copied under the lock and closed outside it. The documents stay listed, unlike in
			// releasePdfDocument.
			documents = new ArrayList<>(_documents);
		}
		DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releaseResources: %d documents", documents.size());
		for (PdfDocument document : documents)
		{
			document.close();
		}
	}
}
