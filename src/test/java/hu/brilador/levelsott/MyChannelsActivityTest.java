/*
 * Robolectric tests of MyChannelsActivity and of WebService's calls against the local TV service.
 * channelsOf signs in through WebService so that the activity built next asks for that user's
 * channels. It then reads the adapter's rows once they appear.
 */
package hu.brilador.levelsott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyChannelsActivityTest extends TvServiceTestCase {

	private List<String> channelsOf(String identifier, String password) throws Exception {
		new WebService(context).userLogin(identifier, password);
		MyChannelsActivity activity = Robolectric.buildActivity(MyChannelsActivity.class).setup().get();
		// The adapter is set only when the reply has a channel list, so this waits for a
		// successful task.
		await(() -> activity.getListAdapter() != null);
		ListAdapter adapter = activity.getListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	@Test
	public void listsOnlyTheUsersChannels() throws Exception {
		// Signing in as a second user must replace the first token, so each list holds only that
		// user's channels.
		assertEquals(Arrays.asList("Hír TV", "Sport 1"), channelsOf("06301234567", "titok"));
		assertEquals(Arrays.asList("Mozi+"), channelsOf("06209876543", "jelszo"));
	}

	@Test
	public void refusedTokenShowsServerMessage() throws Exception {
		// This token was never issued by the service, which answers with an error message that the
		// activity shows as it stands.
		coreTools.setPref(context, "token", "lejart");
		Robolectric.buildActivity(MyChannelsActivity.class).setup();
		assertEquals("Érvénytelen vagy lejárt token, lépjen be újra.", shadowOf(awaitAlert()).getMessage());
	}

	@Test
	public void callsAfterSignInAnswerForTheUsersChannels() throws Exception {
		WebService webService = new WebService(context);
		webService.userLogin("06301234567", "titok");
		// Channel 2 is in this user's subscription and gets a stream address, while channel 3 is
		// not and gets succes 0.
		assertEquals("http://127.0.0.1:8080/hls/2.m3u8", webService.getHls(2).getString("hls"));
		assertEquals(0, webService.getHls(3).getInt("succes"));
		// Day 0's guide holds entries only for this user's channels, two of them here.
		JSONArray guide = webService.getTvGuide(0).getJSONArray("guide");
		assertEquals(2, guide.length());
		assertEquals("Labdarúgás", guide.getJSONObject(1).getString("title"));

		// A failed sign-in keeps the token, clearToken drops it for good.
		webService.userLogin("06301234567", "rossz");
		assertTrue(webService.hasToken());
		webService.clearToken();
		assertFalse(webService.hasToken());
		// A new WebService on the same context also has no token, so clearToken removed the stored
		// copy as well.
		assertFalse(new WebService(context).hasToken());
	}
}
