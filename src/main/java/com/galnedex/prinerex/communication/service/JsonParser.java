/*
 * Converts between JSON text and the app's request, response, profile, set and control objects
 * through one shared Jackson ObjectMapper, normally reached via getInstance. Requests and
 * responses are written compactly, while controls go through a separate pretty-printing writer.
 * The profile and response readers throw to the caller. The set and control readers log the
 * failure and return null instead. Set lists come from per-year asset files that are read line by
 * line, with progress reported to a listener before the text is mapped.
 */
package com.galnedex.prinerex.communication.service;

import android.content.Context;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.objects.LightProfile;
import com.galnedex.prinerex.communication.objects.requests.BaseRequest;
import com.galnedex.prinerex.communication.objects.responses.BaseResponse;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.communication.objects.responses.ProfilesResponse;
import com.galnedex.prinerex.interfaces.ProgressListener;
import com.galnedex.prinerex.models.Set;
import com.galnedex.prinerex.utils.SpecLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.TypeReference;

public class JsonParser 
{
	private ObjectMapper mapper;
	
	static private JsonParser instance = null;
	
	private static SpecLogger logger = new SpecLogger(JsonParser.class.getSimpleName());
	
	private ObjectWriter writer;
	
	public JsonParser()
	{
		mapper = new ObjectMapper();
		// Dates read and written by mapper use this pattern with a numeric zone offset, e.g.
		// 2000-01-31T12:00:00+0100. The pretty writer below is built from a separate ObjectMapper,
		// so it does not get this format.
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"));
		writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
	}
	
	/**
	 * Creates the parser on the first call and returns that same object afterwards, so every
	 * caller of getInstance shares one mapper and its date format.
	 */
	public static JsonParser getInstance()
	{
		if(instance == null)
		{
			instance = new JsonParser();
		}
		
		return instance;
	}
	

	public String toJson(BaseRequest obj) throws JsonGenerationException, JsonMappingException, IOException {
		
		StringWriter sw = new StringWriter();
		mapper.writeValue(sw, obj);
		return sw.toString();
	}

	public String toJson(BaseResponse obj) throws JsonGenerationException, JsonMappingException, IOException {
		
		StringWriter sw = new StringWriter();
		mapper.writeValue(sw, obj);
		return sw.toString();
	}

	/**
	 * Throws on malformed or unmappable JSON.
	 */
	public BaseResponse fromJson(String json) throws Exception
	{
		// The string becomes bytes in the platform default charset before Jackson reads it.
		return mapper.readValue(json.getBytes(), BaseResponse.class);
	}
	
	public Profile jsonToProfile(String json) throws Exception
	{
		return mapper.readValue(json.getBytes(), Profile.class);
	}
	
	public BaseResponse jsonToProfilesList(String json) throws Exception
	{
        // The body must be a bare JSON array of light profiles. It is wrapped in a
        // ProfilesResponse so that callers receive a BaseResponse, like the other readers return.
        List<LightProfile> list = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, LightProfile.class));
		
        ProfilesResponse resp = new ProfilesResponse();
        resp.setProfiles(list);
        
        return resp;
	}

	/**
	 * Returns null when ctx is null or when reading or mapping fails. The exceptions are logged
	 * and not rethrown.
	 */
	public List<Set> jsonToSets(Context ctx, int year, ProgressListener progressListener)
	{
		List<Set> sets = null;
		try {
			
			if(ctx == null)
			{
				logger.showLog("Context null");
				return sets;
			}
			logger.showLog("Looking for setlist json file of year "+year);
			// The year is appended as is, so year 12 opens assets/sets/sets_12.json. A missing
			// file raises IOException, which is caught below.
			InputStream is = ctx.getAssets().open("sets/sets_"+year+".json");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String json = "";
			
			String line = null;	
			int lineCount = 0;
			while ((line = br.readLine()) != null) {
				// Lines are joined without their line breaks, which JSON accepts between tokens.
				json += line;
				lineCount++;
				// Progress is reported every 100 lines, so a 250-line file reports 100 and 200 and
				// then calls progressDone. A file under 100 lines only gets progressDone.
				if(lineCount%100 == 0)
				{
					progressListener.onProgressChanged(lineCount);
				}
			}
			br.close();
			progressListener.progressDone();
			// Mapping runs after progressDone, so the listener hears that loading is done before
			// the JSON is parsed.
			sets = mapper.readValue(json, new TypeReference<List<Set>>() {});

		} catch (JsonParseException e) {
			logger.showLog("JsonParseEx");
			e.printStackTrace();
		} catch (JsonMappingException e) {
			logger.showLog("JsonMappingEx");
			e.printStackTrace();
		} catch (IOException e) {
			logger.showLog("iOEx");
			e.printStackTrace();
		}
		return sets;
	}


	/**
	 * Returns null on any parse, mapping or I/O failure instead of throwing.
	 */
	public Control jsonToControl(String json)
	{
		Control c = null;
		try {
			c = mapper.readValue(json, Control.class);
		} catch (JsonParseException e) {
			logger.showLog("JsonParseEx");
			e.printStackTrace();
		} catch (JsonMappingException e) {
			logger.showLog("JsonMappingEx");
			e.printStackTrace();
		} catch (IOException e) {
			logger.showLog("iOEx");
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Reads the whole setlist_short.json asset as UTF-8 text and returns null if an IOException
	 * occurs.
	 */
	public String loadJSONFromAsset(Context ctx) 
	{
	    String json = null;
	    try {
	        InputStream is = ctx.getAssets().open("setlist_short.json");
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        json = new String(buffer, "UTF-8");
	    } 
	    catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}

	/**
	 * Output is indented by the pretty printer. On failure the initial empty string is returned,
	 * not null.
	 */
	public String controlToJson(Control control)
	{
		String json = "";
		try {
			json = writer.writeValueAsString(control);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
