package hu.brilador.levelsott;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import hu.priverix.levelsott.WebService;
import hu.priverix.levelsott.coreTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via identifier/password.
 */
public class LoginActivity extends Activity {

	private View content;
	private Animation contentAnim;
	
	private ProgressDialog pdialog;
	private WebService webService;
	
	/**
	 * Keep track of the login task so that only one attempt runs at a time.
	 */
	private UserLoginTask mAuthTask = null;

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private String mEmail;
	private String mPassword;
	private int alertType = 0;
	private String alertTitle = null;
	private String alertMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		webService = new WebService(getApplicationContext());

		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);

		
		
		// Set up the login form.
		mEmailView = findViewById(R.id.email);
		mEmailView.setText(mEmail);

		contentAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		content = findViewById(R.id.login_form);
		
		mPasswordView = findViewById(R.id.password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});

		findViewById(R.id.info_buttonimg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Type 0 gives a plain dialog with a single OK button.
						alertType = 0;
						alertTitle = getString(R.string.pleaseregtitle);
						alertMsg = getString(R.string.pleasereg);
						makeDialogBox().show();
					}
				});
		
		findViewById(R.id.info_buttontext).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertType = 0;
						alertTitle = getString(R.string.pleaseregtitle);
						alertMsg = getString(R.string.pleasereg);
						makeDialogBox().show();
					}
				});
		
		content.startAnimation(contentAnim);
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Only one login runs at a time: taps, editor actions and the retry button are ignored
		// until onPostExecute or onCancelled sets this back to null.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check that a password was entered.
		if (TextUtils.isEmpty(mPassword)) {
			// The password is checked first so that, when both fields are empty, the identifier
			// check below overwrites focusView and focus lands on the identifier field.
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check that an identifier was entered.
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress dialog, and kick off a background task to
			// perform the user login attempt.
			if (coreTools.checkNetworkAvailable(getApplicationContext()) == true) {
				// The dialog is shown only when a network is present. The task still runs without
				// one, so that doInBackground can set the no-network alert.
				showLoadingDialog(getString(R.string.loginprogress));
			}
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		this.mEmailView.setText(coreTools.getStringPref(getApplicationContext(), "phonenum"));
		
		// A token saved by an earlier successful login skips the form entirely.
		loadActivity();
	}

	/**
	 * Represents an asynchronous login task used to authenticate
	 * the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Clears the alert left by the previous attempt. Null title and message fall back to
			// defaults in makeDialogBox.
			setDefAlert();
			
			JSONObject json = webService.userLogin(mEmail, mPassword);

			// The identifier is stored whatever the outcome, so onResume refills the field with
			// the last one tried.
			coreTools.setPref(getApplicationContext(), "phonenum", mEmail);
			
			try {
				if (coreTools.checkNetworkAvailable(getApplicationContext()) == true) {
					// getString and getInt throw JSONException when the key is absent. That counts
					// as a failure and shows the default alert.
					if (json.getString("succes") != null) {
						if (json.getInt("loginok") == 1) {
							return true;
						} else {
							alertTitle = getString(R.string.unsucceslogin); 
							alertMsg = json.getString("errormsg");
							return false;
						}
					} else {
						return false;
					}
				} else {
					// Type 1 selects the dialog whose positive button calls attemptLogin again.
					alertType = 1;
					alertMsg = getString(R.string.nonetwork);
					return false;
				}
			} catch (JSONException e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// This is cleared before the dialog is built, so a retry from that dialog is not
			// blocked by the guard in attemptLogin.
			mAuthTask = null;
			hideLoadingDialog();

			if (success) {
				startNextActivity();
			} else {
				makeDialogBox().show();
			}
		}
		
		@Override
		protected void onCancelled() {
			mAuthTask = null;
			hideLoadingDialog();
		}
	}
	
	public void loadActivity() {
		if (webService.hasToken()) {
			startNextActivity();
		}
	}
	
	private void setDefAlert() {
		alertType = 0;
		alertTitle = null;
		alertMsg = null;
	}

	/**
	 * Creates the alert dialog box from the current alert type,
	 * title and message
	 */
	private AlertDialog makeDialogBox() {
		
		// Missing text falls back to the generic strings. This also covers a failure with no
		// server message.
		if (alertMsg == null) {
			alertMsg = getString(R.string.unknowerror);
		}

		if (alertTitle == null) {
			alertTitle = getString(R.string.erroralertdeftitle);
		}

		AlertDialog dialogBox;
		if (alertType == 1) {
			dialogBox = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("Hiba")
					.setMessage(alertMsg)
					.setPositiveButton("Újra",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									attemptLogin();
								}
							})
					.setNegativeButton("Mégsem",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return dialogBox;
		} else {

			dialogBox = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(alertTitle)
					.setMessage(alertMsg)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return dialogBox;
		}

	}
	
	
	private void showLoadingDialog(String msg) {
		if (msg == null) {
			msg = "Betöltés...";
		}
		pdialog.setMessage(msg);
		pdialog.show();
	}
	
	private void hideLoadingDialog() {
		pdialog.cancel();
	}

	private void startNextActivity() {
		Intent i = new Intent(LoginActivity.this, MyChannelsActivity.class);
		startActivity(i);
		// Finishing removes the login screen, so pressing back from the channel list does not
		// return here.
		finish();
	}
}
