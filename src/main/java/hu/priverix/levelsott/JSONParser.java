package hu.priverix.levelsott;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts the web API's calls and parses its JSON replies
 */
public class JSONParser {

	private Context context;

	public JSONParser(Context actcontext) {
		this.context = actcontext;
	}

	/**
	 * Post the parameters form-encoded to the url
	 * 
	 * @param url
	 *            the API's address
	 * @param params
	 *            the parameters of the call
	 * @return the reply, or an empty JSONObject when there is no network or
	 *         the request or the parse fails, never null
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		if (coreTools.checkNetworkAvailable(context) == false) {
			return new JSONObject();
		}

		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(reply);
		} catch (Exception e) {
			// A null value, a failed request or a reply that is not JSON all give the empty object.
			return new JSONObject();
		}
	}
}
