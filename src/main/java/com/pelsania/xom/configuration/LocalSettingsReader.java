package com.pelsania.xom.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.pelsania.xom.R;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.BaseXmlParser;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class LocalSettingsReader
{
    private Context _context;
    
    @Inject
    public LocalSettingsReader(Context context)
    {
        _context = context;
    }

	
    /** Returns the Android-specific settings from the application-settings.xml file
     * @return Map of the Android-specific settings
     **/
	public Map<String, Object> getSettings()
	{
		Map<String, Object> settings = new HashMap<String, Object>();
		
		try
		{
			// parseAppSettingsXml closes this stream once parsing starts.
			AppSettingsXmlParser.parseAppSettingsXml(_context.getResources().openRawResource(R.raw.application_settings), settings);
		}
		catch(Resources.NotFoundException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		
		return settings;		
	}
    
        
    /**
     * This class handles reading the Android specific configuration settings from
     * the application-settings.xml file.  It flattens the XML heirarchy of the of xml 
     * file so that all values are stored at the root level of the Map and the key to 
     * the value is a string representing the path to the value in the xml hierarchy.
     * 
     * Rendition tags under SupportedRenditions are collected into a collection of
     * Dimension objects, and PublicationIdChoice and AuthEndpointsChoice tags are
     * collected into collections of name/value pairs.
     */
	private static class AppSettingsXmlParser extends BaseXmlParser
    {
        /**
         * Fills settings from the children of the "Android" element and skips other top-level
         * elements. The root Settings start tag is passed over without descending, and the input
         * stream is closed even on failure.
         */
        public static void parseAppSettingsXml(InputStream in, Map<String, Object> settings) throws XmlPullParserException, IOException
        {
            XmlPullParser parser = createParser(in);
            parser.nextTag();

            try   
            {   
                // The app settings file has a single root 'Settings' element
                // Parse the top level tags below this, ignore any tags which aren't android specific
                int event = parser.getEventType();
                while (event != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                    {
                        event = parser.next();
                        continue;
                    }
    
                    String tagName = parser.getName();
                    if (!"Settings".equals(tagName))
                    {
                        if ("Android".equals(tagName))
                            processAndroidTag(parser, settings);
                        else
                            skipTag(parser);
                    }
    
                    event = parser.next();
                }
            }
            finally
            {
                if (null != in) 
                    try {in.close();} catch(Exception e) {}
            }
        }
        private static void processAndroidTag(XmlPullParser parser, Map<String, Object> data) throws XmlPullParserException, IOException
        {
            // Steps off the Android start tag so that processSubTag begins at its contents. The
            // empty prefix keeps "Android" itself out of every key.
            parser.next();
            processSubTag(parser, data, "");
        }
        
        /**
         * Recursively flattens nesting into keys joined by "/"; path is either empty or ends in
         * "/". Example: <Backdoor><Url>x</Url></Backdoor> inside Android stores "Backdoor/Url" ->
         * "x".
         */
        private static void processSubTag(XmlPullParser parser, Map<String, Object> data, String path) 
                throws XmlPullParserException, IOException
        {
            int event = parser.getEventType();
            String text;
            
            while (event != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    event = parser.next();
                    continue;
                }
                
                String tagName = parser.getName();
                
                // Special children are recorded from their attributes, then still fall through to
                // the generic text handling below.
                if (path.startsWith("SupportedRenditions") && tagName.equals("Rendition"))
                    processRenditionTag(parser, data);
                else if (path.startsWith("Backdoor/PublicationIdChoices") && tagName.equals("PublicationIdChoice"))
                    processPairChoiceTag(parser, data, "Backdoor/PublicationIdChoices");
                else if (path.startsWith("Backdoor/AuthEndpointsChoice") && tagName.equals("AuthEndpointsChoice"))
                    processPairChoiceTag(parser, data, "Backdoor/AuthEndpointsChoice");
                
                text = readXmlTextNoFail(parser).trim();
                
                // For marketplace we only care about the actual value not the root key
                // This is to comply with the way AMCE expects the data to be stored in the configuration map
                if (path.startsWith("Marketplace") && 
                        (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung")))
                    data.put("Marketplace", tagName);
                
                // An element with non-blank text is stored as a leaf. An empty one is descended
                // into with its name added to the path.
                if (!Strings.isNullOrEmpty(text))
                    data.put(path + tagName, text);
                else
                    processSubTag(parser, data, path + tagName + "/");
    
                event = parser.next();
            }
        }
    
        @SuppressWarnings("unchecked")
        private static void processRenditionTag(XmlPullParser parser, Map<String, Object> data)
        {
            // Both attributes are required and must parse as integers; otherwise the tag is
            // dropped without logging.
            String shortEdgeString = parser.getAttributeValue(null, "ShortEdge");
            String longEdgeString = parser.getAttributeValue(null, "LongEdge");
    
            try
            {
            	// Detect errors in parsing shortEdge and longEdge for a null scenario
            	if(shortEdgeString == null || longEdgeString == null)
            		return;
            	
                Integer shortEdge = Ints.tryParse(shortEdgeString);
                Integer longEdge = Ints.tryParse(longEdgeString);
                
                // Detect errors in parsing shortEdgeString or longEdge
                if(shortEdge == null || longEdge == null)
                	return;
                
                // Renditions accumulate in file order in one list under "SupportedRenditions",
                // which is created on first use.
                Collection<Dimension> dimensions = (Collection<Dimension>) data.get("SupportedRenditions");
                if (dimensions == null)
                {
                    dimensions = new ArrayList<Dimension>();
                    data.put("SupportedRenditions", dimensions);
                }
                // Dimension takes the long edge first, the reverse of the attribute reading order.
                // Example: ShortEdge="768" LongEdge="1024" gives Dimension(1024, 768).
                dimensions.add(new Dimension(longEdge.intValue(), shortEdge.intValue()));
            }
            catch (IllegalArgumentException e)
            {
                DpsLog.e(DpsLogCategory.SETTINGS, e);
            }
        }
        
        @SuppressWarnings("unchecked")
        private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> data, String startTag)
        {
            // Name and Value are both required; a tag missing either is dropped.
            String name = parser.getAttributeValue(null, "Name");
            String value = parser.getAttributeValue(null, "Value");
    
            try
            {
            	if(name == null || value == null)
            		return;
            	
            	// startTag doubles as the map key, so all choices for one list share a single list
            	// of name/value pairs in file order.
            	Collection<Pair<String, String>> pairChoice = (Collection<Pair<String, String>>)data.get(startTag);
                if (pairChoice != null)
                    pairChoice.add(new Pair<String, String>(name, value));
                else
                {
                    ArrayList<Pair<String, String>> pairChoices = new ArrayList<Pair<String, String>>();
                    pairChoices.add(new Pair<String, String>(name, value));
                    data.put(startTag, pairChoices);
                }
            }
            catch (IllegalArgumentException e)
            {
                DpsLog.e(DpsLogCategory.SETTINGS, e);
            }
        }
    }
}
