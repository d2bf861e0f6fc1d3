/*
 * Robolectric tests that drive LoginActivity against the local TV service that TvServiceTestCase
 * starts for each test. Each test builds the activity with start and submits the form through
 * signIn or the keyboard action. It then runs the main looper until MyChannelsActivity is started
 * or an alert shows. The tests cover the remembered identifier, required fields, the registration
 * info dialog, a sign-in that skips the form next time, a refused password and a retry once the
 * network returns.
 */
package hu.brilador.levelsott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import hu.priverix.levelsott.coreTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TvServiceTestCase {

	private LoginActivity activity;
	private EditText email;
	private EditText password;

	private void start() {
		// setup() carries the activity through create, start and resume. Calling start again
		// replaces the activity and both field references.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		email = activity.findViewById(R.id.email);
		password = activity.findViewById(R.id.password);
	}

	private void signIn(String identifier, String pass) {
		email.setText(identifier);
		password.setText(pass);
		activity.findViewById(R.id.sign_in_button).performClick();
	}

	private void awaitChannels() throws InterruptedException {
		// peek leaves the started intent in place for the check below, while
		// getNextStartedActivity consumes it, so a later awaitChannels must see a new start.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MyChannelsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Besides opening the channels screen, the login activity must have finished itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsFormWithLastIdentifier() {
		// The saved "phonenum" preference is what the identifier field is expected to be prefilled
		// with.
		coreTools.setPref(context, "phonenum", "06301234567");
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
		assertEquals("06301234567", email.getText().toString());
	}

	@Test
	public void emptyFieldsAreRequiredAndNothingIsSent() {
		start();
		String required = activity.getString(R.string.error_field_required);
		// With both fields empty, both get the error and focus goes to the identifier field.
		signIn("", "");
		assertEquals(required, email.getError());
		assertEquals(required, password.getError());
		assertTrue(email.isFocused());

		signIn("06301234567", "");
		assertNull(email.getError());
		assertEquals(required, password.getError());
		assertTrue(password.isFocused());
		// A started attempt would have shown the progress dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void infoOpensRegistrationDialog() {
		start();
		// Dismissing each dialog makes isShowing on the second pass prove that the text view
		// opened a dialog of its own.
		for (int id : new int[] { R.id.info_buttonimg, R.id.info_buttontext }) {
			activity.findViewById(id).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.pleasereg), shadowOf(dialog).getMessage());
			dialog.dismiss();
		}
	}

	@Test
	public void signsInFromKeyboardAndSkipsFormNextTime() throws Exception {
		start();
		email.setText("06301234567");
		password.setText("titok");
		// Passing R.id.login as the editor action id must submit the form just as the button does.
		password.onEditorAction(R.id.login);
		awaitChannels();
		assertNotNull(coreTools.getStringPref(context, "token"));

		// The token stored by the first sign-in lets a fresh activity go straight to the channels
		// without the form.
		start();
		awaitChannels();
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		start();
		signIn("06301234567", "rossz");
		AlertDialog dialog = awaitAlert();
		assertEquals(activity.getString(R.string.unsucceslogin), shadowOf(dialog).getTitle());
		assertEquals("Hibás azonosító vagy jelszó.", shadowOf(dialog).getMessage());
		// A refused sign-in must store no token.
		assertNull(coreTools.getStringPref(context, "token"));
	}

	@Test
	public void noNetworkOffersRetry() throws Exception {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// The current network is kept so that it can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		signIn("06301234567", "titok");
		AlertDialog dialog = awaitAlert();
		assertEquals(activity.getString(R.string.nonetwork), shadowOf(dialog).getMessage());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The positive button retries, and with the network back the sign-in goes through.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitChannels();
	}
}
