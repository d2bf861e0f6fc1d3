package hu.brilador.levelsott;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import hu.priverix.levelsott.coreTools;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TvService;

/**
 * Starts the stand-in TV service for each test and points the app's "apiurl" at it.
 */
public abstract class TvServiceTestCase {

	protected Context context;
	private HttpServer server;

	@Before
	public void startService() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = TvService.start(0);
		coreTools.setPref(context, "apiurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds at most.
	 */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Waits for an alert other than the progress dialog and returns it.
	 */
	protected static AlertDialog awaitAlert() throws InterruptedException {
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
