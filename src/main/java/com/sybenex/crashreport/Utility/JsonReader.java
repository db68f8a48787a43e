/*
 * Reads a whole file as text and looks up a string value in its JSON, either under a top-level key
 * or under a key nested one object deep. The lookups print any failure and return null, and
 * readJsonFile returns whatever it read, or "" if the file could not be opened.
 */
package com.sybenex.crashreport.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonReader
{
    public static String GetJsonValue(String Path, String KeyName)
    {
        String value = null;
        String JsonData = readJsonFile(Path);

        try {
            JsonElement Root;
            JsonObject data;
            Root = JsonParser.parseString(JsonData);
            if(Root != null)
            {
                // A root that is not a JSON object makes getAsJsonObject throw, and a value that
                // is itself an object makes getAsString throw; the catches below turn both cases
                // into null.
                data = Root.getAsJsonObject();
            
                if(data != null)
                    if(data.has(KeyName))
                        value = data.get(KeyName).getAsString();
            }
            return value;
        } catch(JsonParseException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String GetJsonValue(String Path, String Parent, String Child)
	{
		String Data = null;
		JsonObject rootObject = null;
		String JsonData = readJsonFile(Path);

		try {
		    rootObject = JsonParser.parseString(JsonData).getAsJsonObject();
		    if(rootObject == null) return null;
		    if(!rootObject.has(Parent)) return null;
		    rootObject = rootObject.get(Parent).getAsJsonObject();
		    if(rootObject == null) return null;
            // A missing Child makes get return null, so the call throws NullPointerException,
            // which the catch below turns into a null result.
            Data = rootObject.get(Child).getAsString();
			return Data;
		} catch(JsonParseException e) {
			e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }

		return null;
	}

    public static String readJsonFile(String filePath)
    {
        String fileContent = "";
        String contentOfCurrentLine;
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(filePath));
            while((contentOfCurrentLine = br.readLine()) != null) 
                fileContent += contentOfCurrentLine + "\n";
        } catch(IOException e) {
            e.printStackTrace();
        } finally
        {
            if(br != null)
                try {
        			br.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
        }
        return fileContent;
    }
}
