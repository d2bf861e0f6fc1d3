/*
 * Wraps the server's API calls: each public request builds a list of form parameters with a "do"
 * action name and, except for login, the stored token, then hands them to JSONParser against one
 * URL. The token and URL are read from the default shared preferences once, in the constructor.
 * userLogin stores a new token when the reply reports success, and clearToken removes it; both go
 * through saveToken, which updates the preferences and the field together. Other instances see a
 * saved token only if they are constructed after the save.
 */
package hu.priverix.levelsott;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	
	private static String apiurl = "https://tvservice.example/api";
	
	private static String doParamname = "do";
	
	private String token;
	private String url;
	private Context context;
	
	private JSONParser jsonParser;

	public WebService(Context actcontext) {
		this.context = actcontext;
		this.jsonParser = new JSONParser(this.context);
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when no token was ever saved or after clearToken, which is what hasToken treats as
		// logged out.
		this.token = sharedPrefs.getString("token", null);
		// A preference "apiurl", when set, points the calls at another server.
		this.url = sharedPrefs.getString("apiurl", WebService.apiurl);
	}
	
	public void clearToken() {
		this.saveToken(null);
	}
	
	public boolean hasToken() {
		return (this.token != null);
	}
	
	public JSONObject getHls(int channelid) {
		JSONObject json = new JSONObject();
		
		String token = this.getToken();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("channelid", Integer.toString(channelid)));
		params.add(new BasicNameValuePair(WebService.doParamname, "getHls"));
		
		json = this.jsonParser.getJSONFromUrl(this.url, params);
		
		return json;
	}
	
	public JSONObject getChannelsList() {
		JSONObject json = new JSONObject();
		
		String token = this.getToken();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair(WebService.doParamname, "getChannelsList"));
		// Sent with the fixed value 1 on every channel list request.
		params.add(new BasicNameValuePair("onlymychannels", "1"));
		
		json = this.jsonParser.getJSONFromUrl(this.url, params);
		
		return json;
	}
	
	public JSONObject getTvGuide(int day) {
		JSONObject json = new JSONObject();
		
		String token = this.getToken();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("token", token));
		// Passed through as a decimal string with no range check here.
		params.add(new BasicNameValuePair("day", Integer.toString(day)));
		params.add(new BasicNameValuePair(WebService.doParamname, "getTvGuide"));
		
		json = this.jsonParser.getJSONFromUrl(this.url, params);
		
		return json;
	}

	/**
	 * Sends no token. If the reply has "succes" and "loginok" equal to 1, "newtoken" is saved so
	 * later calls on this instance carry it.
	 */
	public JSONObject userLogin(String identifier, String password) {
		JSONObject json = new JSONObject();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(WebService.doParamname, "userLogin"));
		params.add(new BasicNameValuePair("identifier", identifier));
		params.add(new BasicNameValuePair("password", password));

		json = this.jsonParser.getJSONFromUrl(this.url, params);

		// A missing key makes getString or getInt throw JSONException, which is swallowed: the
		// stored token stays as it was and the reply is returned unchanged.
		try {
			if (json.getString("succes") != null) {
				if (json.getInt("loginok") == 1) {
					this.saveToken(json.getString("newtoken"));
				}
			}
		} catch (JSONException e) {
			
		}
		
		return json;
	}
	
	private String getToken() {
		return this.token;
	}
	
	private void saveToken(String newtoken) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		editor.putString("token", newtoken);

		// commit writes synchronously, so the preference is stored before the field changes and
		// before this method returns.
		editor.commit();
		
		this.token = newtoken;
	}
}
