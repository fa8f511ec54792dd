/*
 * As a singleton, it makes one PdfLibrary with itself and returns that same library on every call.
 */
package com.pelsania.xom.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Owns the application's one PdfLibrary.
 */
@Singleton
public class PdfManager
{
	private final PdfLibrary _pdfLibrary = new PdfLibrary();

	@Inject
	public PdfManager()
	{
	}

	public PdfLibrary getPdfLibrary()
	{
		return _pdfLibrary;
	}
}
