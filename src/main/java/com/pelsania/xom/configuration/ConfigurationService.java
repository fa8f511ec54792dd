/*
 * Keeps the service endpoint map in memory and persists it to the "ConfigurationPrefs" shared
 * preferences. refreshEndpoints always fetches the viewer-role configuration over HTTP, parses it
 * with ConfigurationParser and hands it to setEndpoints, which rewrites disk only when the content
 * changed. getEndpoints fetches only while the in-memory map is empty, and falls back to the disk
 * copy when that fetch fails. The fetch-and-store methods are synchronized on the instance so two
 * fetches cannot interleave, but getCachedEndpoints is not.
 */
package com.pelsania.xom.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.NameValuePair;
import com.pelsania.xom.utils.SharedPreferencesFactory;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ConfigurationService
{
    @Inject ConfigurationParser _configParser;
    @Inject SharedPreferencesFactory _sharedPreferencesFactory;
    @Inject HttpUtils _httpUtils;
    
    /**
     * setEndpoints replaces this reference with the map it is given, so after a successful refresh
     * this holds the parser's map rather than this one.
     */
    private Map<String, String> _endpoints = new ConcurrentHashMap<String, String>();
    
    @Inject
    public ConfigurationService() {}

    public synchronized Map<String, String> getEndpoints(String configServiceUrl) throws IOException
    {
        // A non-empty map is returned as is, without contacting the service, even if it came only
        // from the disk cache.
        if (_endpoints.isEmpty())
        {
            try
            {
                refreshEndpoints(configServiceUrl);
            }
            catch (IOException e)
            {
                // If there were no endpoints stored in the cache we can't recover, rethrow the exception
                if (getCachedEndpoints().isEmpty())
                    throw e;
            }
        }
        
        return _endpoints;
    }
    
    
    @SuppressWarnings("unchecked")
    public Map<String, String> getCachedEndpoints()
    {
        // Check to make sure we haven't already loaded the endpoints from disk before doing it
        if (_endpoints.isEmpty())
        {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
            // Every stored value is a String, because setEndpoints clears the file and writes only
            // putString entries.
            Map<String, String> endpoints = (Map<String, String>)prefs.getAll();
        
            if (endpoints != null && !endpoints.isEmpty())
                _endpoints.putAll(endpoints);
        }
        
        return _endpoints;
    }
    
    
	public synchronized void refreshEndpoints(String configServiceUrl) throws IOException
	{
	    DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
	    
	    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	    queryParams.add(new NameValuePair("role", "viewer"));
	    
	    // The request goes to the base URL plus "/1?" and the encoded query for role=viewer.
	    Request.Builder builder = _httpUtils.createRequestBuilder().url(configServiceUrl + "/1?" + _httpUtils.encodeUrlParameters(queryParams)).get();
        Request request = builder.build();

	    OkHttpClient client = _httpUtils.getHttpClient();
        Response response = client.newCall(request).execute();
        ResponseBody responseBody = response.body();
        
        
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
        
        try
        {
            // A non-success status turns the body text into the IOException message. A parse
            // failure also surfaces as IOException.
            if (response.isSuccessful())
            {
                Map<String, String> endpoints = _configParser.parseViewerRoles(responseBody.byteStream());
                setEndpoints(endpoints);
            }
            else // Short circuit return of error if response is not OK
                throw new IOException(responseBody.string());
        }
        finally
        {
            // Runs on both the success and error paths, so the body is closed even after string()
            // or a parser exception.
            if (responseBody != null)
                try {responseBody.close();} catch (IOException e) {} // Ignore errors when closing
        }
	}
	
	private synchronized void setEndpoints(Map<String, String> endpoints)
	{
		// Save the endpoints
	    if (endpoints == null || !endpoints.equals(_endpoints))
	    {
	    	// This is IllegalArgumentException, not IOException, so the catch in getEndpoints does
	    	// not fall back to the cache for an empty response.
	    	if (endpoints == null || endpoints.isEmpty())
	    		throw new IllegalArgumentException("Endpoints shouldn't be null");
	    	
	    	_endpoints = endpoints;

	        // Save the endpoints to disk
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first removes keys that the new map no longer contains.
            editor.clear();

            for (Map.Entry<String, String> entry : _endpoints.entrySet())
                editor.putString(entry.getKey(), entry.getValue());

            // apply writes to disk asynchronously, and the in-memory map is already updated.
            editor.apply();
	    }
	}
}
