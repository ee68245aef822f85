/*
 * Fetches version records as JSON from a fixed URL and indexes them. getVersion posts an empty
 * body through postHttp, which reads the whole response with ConvertStream2Json. Each element of
 * the "data" array becomes an eight-string row, stored in the static versions map. The row under
 * key "lobby" is returned. A network failure or a JSON error gives a row of eight empty strings
 * rather than an exception.
 */
package com.bf.sysfunc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil {
	
	/**
	 * Shared across calls and never cleared, so rows from earlier calls stay until a later row has
	 * the same key.
	 */
	public static Map<String, String[]> versions = new HashMap<String, String[]>();
	
	public static String[] getVersion(){
		String[] version = new String[]{ "", "", "", "", "", "", "",""};
		String url = "http://app.example/getversion_shangcheng.php?os=android&major=1&minor=91";
		String param="";
		String jsonStr = postHttp(url, param);
		if (!jsonStr.equalsIgnoreCase("")) {
			Log.i("jsonStr =", jsonStr);
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonarr = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonarr.length(); i++){
					String[] data = new String[]{ "", "", "", "", "", "", "",""};
					JSONObject datajs = jsonarr.getJSONObject(i);
					data[0] = datajs.getString("major");
					data[1] = datajs.getString("minor");
					data[2] = datajs.getString("roomconfig");
					data[3] = datajs.getString("andurl");
					data[4] = datajs.getString("func");
					data[5] = datajs.getString("room");
					// The map key comes from the "app" field, or from the "lobby" field when "app"
					// is absent; a later row with the same key replaces the earlier one.
					if( datajs.has("app")){
						data[6] = datajs.getString("app");
					}
					else{
						data[6] = datajs.getString("lobby");
					}
					data[7] = datajs.getString("updatedata");
					versions.put(data[6], data);
				}
				
				if (versions.containsKey("lobby")) {
					version = versions.get("lobby");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return version;
	}

	private static String postHttp(String url, String param) {
		String jsonString = "";
		try {
			System.out.println(url);
			System.out.println(param);
			URL localURL = new URL(url);
			URLConnection connection = localURL.openConnection();

			connection.setDoOutput(true);

			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream());
			out.write(param);
			out.flush();
			out.close();

			connection.connect();

			InputStream inputStream = connection.getInputStream();

			jsonString = ConvertStream2Json(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Log.e("IOException ", e.toString());
		}
		return jsonString;
	}

	private static String ConvertStream2Json(InputStream inputStream) {
		String jsonStr = "";
		// ByteArrayOutputStream相当于内存输出流
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// 将输入流转移到内存输出流中
		try {
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decodes with the platform default charset, and only after every byte has been
			// buffered.
			jsonStr = new String(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
}
