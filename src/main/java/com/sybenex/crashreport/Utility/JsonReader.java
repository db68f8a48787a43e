package com.sybenex.crashreport.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import l3.j_2;
import l3.m_2;
import l3.n_2;
import l3.o_2;

public class JsonReader
{
    /**
     * Returns null when the key is absent or any step throws; errors are only printed.
     */
    public static String GetJsonValue(String Path, String KeyName)
    {
        String value = null;
        // Never null; a file that cannot be read gives "".
        String JsonData = readJsonFile(Path);

        try {
            j_2 Root;
            m_2 data;
            Root = o_2.c(JsonData);
            if(Root != null)
            {
                data = Root.e();
            
                if(data != null)
                    if(data.r(KeyName))
                        value = data.q(KeyName).g();
            }
            return value;
        } catch(n_2 e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String GetJsonValue(String Path, String Parent, String Child)
	{
		String Data = null;
		m_2 rootObject = null;
		String JsonData = readJsonFile(Path);

		try {
		    rootObject = o_2.c(JsonData).e();
		    if(rootObject == null) return null;
		    if(!rootObject.r(Parent)) return null;
		    rootObject = rootObject.q(Parent).e();
		    if(rootObject == null) return null;
            // Unlike Parent, Child is not checked first; an exception here is caught below and
            // yields null.
            Data = rootObject.q(Child).g();
			return Data;
		} catch(n_2 e) {
			e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }

		return null;
	}

    /**
     * Each line ends with "\n". A file that cannot be opened gives "", and a read error keeps the
     * lines read so far.
     */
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
