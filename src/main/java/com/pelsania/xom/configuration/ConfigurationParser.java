/*
 * Turns an XML response rooted at a "result" element into a flat map from endpoint name to
 * endpoint text. Children of each "endpoints" element become map entries. "apis" elements and any
 * other tags are skipped whole, and unexpected tags are logged first. Parse errors come out as
 * IOException, so callers handle a single exception type.
 */
package com.pelsania.xom.configuration;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigurationParser extends BaseXmlParser
{
	@Inject
	public ConfigurationParser() {}
	
	public Map<String, String> parseViewerRoles(InputStream in) throws IOException
	{
        Map<String, String> endpoints = new HashMap<String, String>();

        // Read the XML
        try
        {
            XmlPullParser parser = createParser(in);
            parser.nextTag();
    
            // Read the response
            parser.require(XmlPullParser.START_TAG, null, "result");
            // Each child element is consumed completely by skipTag or parseEndpoints, so the next
            // END_TAG seen here is the closing tag of "result".
            while(parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;
    
                String tagName = parser.getName();
                if (tagName.equals("apis"))
                    skipTag(parser);
                else if (tagName.equals("endpoints"))
                    endpoints.putAll(parseEndpoints(parser));
                else
                {
                    DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
                    skipTag(parser);
                }
            }
            
            return endpoints;
        }
        catch(XmlPullParserException e)
        {
            throw new IOException(e);
        }
        
	}
	
	
	private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException
	{
	    Map<String, String> endpoints = new HashMap<String, String>();
	    
	    parser.require(XmlPullParser.START_TAG, null, "endpoints");
	    
	    while(parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            // The child tag name is the key, so <search>abc</search> stores "search" -> "abc". A
            // repeated tag name keeps only its last value.
            endpoints.put(parser.getName(), readXmlTextNoFail(parser));
        }

        
	    return endpoints;
	}
}
