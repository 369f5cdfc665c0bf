/*
 * Instrumentation test that posts a map holding a string list and a language code to a remote
 * endpoint with a blocking HTTPRequest, then checks that a response came back with error code
 * zero.
 */
package com.ralvavan.utils.web.tests;

import android.test.InstrumentationTestCase;

import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class HTTPRequestTest extends InstrumentationTestCase
{
	private final String URL = "http://debug.manga.example/api/readers/getDetailList?token_reader=YOUR_READER_TOKEN";
	
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}
	
	public void testPostArray() throws Exception
	{
		// Double-brace initialisation builds the parameter map inline, so that one POST parameter
		// holds a list instead of a string.
		final HashMap<String, Object> params = new HashMap<String, Object>()
		{{
			put("issues", new ArrayList<String>()
			{
				{
					add("547EC64593C06F6AFA7DC83EC93CFDD4");
					add("80433DE2A24006556BFD762F4EEB9111");
				}
			});
			put("language", "fr");
		}};
		
		
		HTTPRequest HTTPRequest = new HTTPRequest(URL, AsyncHTTPRequest.HTTPRequestMethodType.POST, params);
		HTTPRequest.connect();
		
		final String serverResponse = HTTPRequest.getResponseResult();
		
		
		assertNotNull(serverResponse);
		assertTrue(HTTPRequest.getError() == 0);
	}
	
}
