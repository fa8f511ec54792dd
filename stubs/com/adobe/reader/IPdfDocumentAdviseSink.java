// Stand-in for the outside PDF library (com.adobe.reader), which cannot be had here: the callback
// through which the library hands over an asynchronously rendered page.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IPdfDocumentAdviseSink
{
	/**
	 * @param status 0 ok, 1 invalid page, 6 cancelled, 7 out of memory
	 * @param cropBox the page's box in PDF points
	 */
	void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
