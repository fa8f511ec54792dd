/*
 * Streams a manifest JSON object into a ManifestJsonDescriptor. The top-level version and
 * targetViewer strings become Version values. Each entry of the resources array under _links
 * becomes a Resource keyed by its href, and symbolic-link resources are also collected as shared.
 * Other top-level fields are logged and skipped with their whole subtree. Every loop reads through
 * nextToken, so a stream that stops before its closing brace raises EOFException instead of
 * spinning on null tokens.
 */
package com.pelsania.xom.articlemodel.parser;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.ManifestJsonDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.utils.Version;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonParser
{
  @Inject
  public ManifestJsonParser()
  {
  }

  @Inject
  JsonFactory _jsonFactory;

  public ManifestJsonDescriptor parse(InputStream in) throws IOException
  {
    ManifestJsonDescriptor manifestJsonDescriptor = new ManifestJsonDescriptor();

    JsonParser jp = _jsonFactory.createParser(in);

    // Consumes the opening START_OBJECT, so the loop below starts on field names.
    jp.nextToken();

    // Each pass starts on a FIELD_NAME, and the following nextToken moves to that field's value,
    // which the branches then read.
    while (nextToken(jp) != JsonToken.END_OBJECT)
    {
      String fieldName;
      fieldName = jp.getCurrentName();
      jp.nextToken();

      if("version".equals(fieldName))
        manifestJsonDescriptor.formatVersion = Version.fromString(jp.getText());
      else if("targetViewer".equals(fieldName))
        manifestJsonDescriptor.targetViewerVersion = Version.fromString(jp.getText());
      else if("dateModified".equals(fieldName))
        continue;
      else if("_links".equals(fieldName))
      {
        while(nextToken(jp) != JsonToken.END_OBJECT)
        {
          fieldName = jp.getCurrentName();

          if("resources".equals(fieldName))
          {
            jp.nextToken();

            // Each pass starts on one entry's START_OBJECT. A field the entry lacks leaves href,
            // type or md5 null and length 0.
            while(nextToken(jp) != JsonToken.END_ARRAY)
            {
              String href = null, type = null, md5 = null;
              int length = 0;
              while(nextToken(jp) != JsonToken.END_OBJECT)
              {
                fieldName = jp.getCurrentName();
                jp.nextToken();
                if("href".equals(fieldName))
                  href = jp.getText();
                else if("type".equals(fieldName))
                  type = jp.getText();
                else if("length".equals(fieldName))
                  length = jp.getIntValue();
                else if("md5".equals(fieldName))
                  md5 = jp.getText();
                else
                  jp.skipChildren();
              }

              Resource resource = new Resource(href, type, length, md5);
              manifestJsonDescriptor.resources.put(href, resource);

              // Symbolic-link resources go into both collections, not only the shared one.
              if("application/vnd.adobe.symboliclink+json".equals(resource.type))
                manifestJsonDescriptor.sharedResources.add(resource);
            }
          }
          else
            jp.skipChildren();
        }
      }
      else
      {
        DpsLog.w(DpsLogCategory.PARSING, "Unrecognized entitlement response field '%s'.", fieldName);
        // skipChildren passes over an object or array value in full, so the loop resumes at the
        // next top-level field.
        jp.skipChildren();
      }
    }

    return manifestJsonDescriptor;
  }

  /**
   * The parser's next token; a stream that ends before the manifest does (an empty or cut-off
   * download) is an error, where the parser itself would give null on every further call.
   */
  private static JsonToken nextToken(JsonParser jp) throws IOException
  {
    JsonToken token = jp.nextToken();
    if (token == null)
      throw new EOFException("The manifest ends early");
    return token;
  }
}
