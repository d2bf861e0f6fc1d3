/*
 * Fetches the signed-in user's channels and shows them as a plain text list. onCreate builds a
 * WebService on the application context and starts ChannelsListTask. The task's background step
 * makes the web call. Its onPostExecute runs back on the main thread and either fills the list
 * with each channel's name or shows a blocking error alert.
 */
package hu.brilador.levelsott;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import hu.priverix.levelsott.WebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the channels of the signed in user.
 */
public class MyChannelsActivity extends ListActivity {

	private WebService webService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webService = new WebService(getApplicationContext());

		// Runs on every onCreate, so a recreated activity fetches the list again rather than
		// keeping the old rows.
		new ChannelsListTask().execute((Void) null);
	}

	/**
	 * Fetches the user's channel list off the main thread.
	 */
	public class ChannelsListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return webService.getChannelsList();
		}

		@Override
		protected void onPostExecute(final JSONObject json) {
			try {
				// getJSONArray throws when the reply has no "channels" array, and getString throws
				// when an entry has no "name". Both cases reach the alert branch instead of
				// showing a partial list.
				JSONArray channels = json.getJSONArray("channels");
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < channels.length(); i++) {
					names.add(channels.getJSONObject(i).getString("name"));
				}
				// Rows keep the array's order, one name per row, for example two channels giving
				// two rows in the order the server sent them.
				setListAdapter(new ArrayAdapter<String>(MyChannelsActivity.this,
						android.R.layout.simple_list_item_1, names));
			} catch (JSONException e) {
				// No channel list: the server's message, else the generic one.
				new AlertDialog.Builder(MyChannelsActivity.this)
						.setCancelable(false)
						.setTitle(R.string.erroralertdeftitle)
						.setMessage(json.optString("errormsg", getString(R.string.unknowerror)))
						.setPositiveButton("Ok", null).show();
			}
		}
	}
}
