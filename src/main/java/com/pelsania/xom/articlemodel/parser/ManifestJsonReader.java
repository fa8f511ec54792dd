/*
 * Wraps ManifestJsonParser so that any failure, including an EOFException from a truncated stream,
 * is logged and rethrown as ArticleReaderException. The input stream is closed on success and on
 * failure, and any error from closing it is swallowed, so callers must not reuse the stream.
 */
package com.pelsania.xom.articlemodel.parser;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.ManifestJsonDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonReader
{
  @Inject
  ManifestJsonParser _manifestJsonParser;

  @Inject
  public ManifestJsonReader()
  {
  }

  public ManifestJsonDescriptor readManifestJson(InputStream inManifestJson) throws ArticleReaderException
  {
    try {
      return _manifestJsonParser.parse(inManifestJson);
    } catch (final Exception e) {
      // error message is for dev logging, not a localized message off a resource bundle
      DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest json");
      throw new ArticleReaderException(e);
    } finally {
      if (null != inManifestJson) {
        try {
          inManifestJson.close();
        } catch (Exception ignored) {
        }
      }
    }
  }
}
