/*
 * Tests the source viewer as the page editor opens it. editor() fills in a URL and presses the
 * view-source button, and the intent the editor then starts is used to build ViewSourceActivity.
 * The viewer loads the page in the background, so each test waits for the line list or for the
 * viewer to finish. The tests also check copying a line to the clipboard, sending typed strings
 * back to the editor as an activity result, and the editor refusing bad URLs.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewSourceActivityTest {

	private InputActivity editor(String url) {
		// ACTION_INSERT opens the editor for a new page, with empty fields.
		InputActivity input = Robolectric.buildActivity(InputActivity.class, new Intent(Intent.ACTION_INSERT)).setup().get();
		((EditText) input.findViewById(R.id.EditUrl)).setText(url);
		input.findViewById(R.id.CheckShowDetails).performClick();
		input.findViewById(R.id.ButtonViewSource).performClick();
		// Any view-source request the editor made is waiting in its started-activity queue for the
		// caller to take.
		return input;
	}

	private String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sourceIsShownInPageCharsetAndStringsComeBackToEditor() throws Exception {
		try (WebServer server = new WebServer()) {
			for (String charset : new String[] { "UTF-8", "Shift_JIS", "EUC-JP" }) {
				String html = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + charset + "\">\n<p>更新</p>";
				server.page("/" + charset, 200, html.getBytes(charset));
				InputActivity input = editor(server.url("/" + charset));
				Intent request = shadowOf(input).getNextStartedActivity();
				ViewSourceActivity source = Robolectric.buildActivity(ViewSourceActivity.class, request).setup().get();
				ListView lines = (ListView) source.findViewById(R.id.ListLines);
				// The page is fetched off the main thread, so the adapter appears only after the
				// load finishes.
				CrawlerTest.waitFor(() -> lines.getAdapter() != null);
				assertEquals(charset, "<p>更新</p>", lines.getAdapter().getItem(1));

				// The menu entry with id 2000 on row 1 must put that row's text, the paragraph, on
				// the clipboard.
				source.onContextItemSelected(Pages.contextItem(2000, 1));
				ClipboardManager clipboard = (ClipboardManager) source.getSystemService(Context.CLIPBOARD_SERVICE);
				assertEquals("<p>更新</p>", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

				((EditText) source.findViewById(R.id.EditStringOfBeginning)).setText("<p>");
				((EditText) source.findViewById(R.id.EditStringOfEnd)).setText("</p>");
				((EditText) source.findViewById(R.id.EditStringIgnored)).setText("更");
				source.onBackPressed();
				// Hands the viewer's result to the editor as the answer to the original request,
				// so the editor fills its fields from it.
				shadowOf(input).receiveResult(request, Activity.RESULT_OK, shadowOf(source).getResultIntent());
				assertEquals("<p>", text(input, R.id.EditStringOfBeginning));
				assertEquals("</p>", text(input, R.id.EditStringOfEnd));
				assertEquals("更", text(input, R.id.EditStringIgnored));
			}
		}
	}

	@Test
	public void badUrlsAreRefusedAndMissingPageCloses() throws Exception {
		// An empty URL gives the no-URL message and an ftp URL gives the invalid-URL message;
		// neither may start the viewer.
		Object[][] refused = { { "", R.string.message_no_url }, { "ftp://127.0.0.1/", R.string.message_invalid_url } };
		for (Object[] url : refused) {
			InputActivity input = editor((String) url[0]);
			assertEquals(input.getString((Integer) url[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(shadowOf(input).getNextStartedActivity());
		}

		try (WebServer server = new WebServer()) {
			// Nothing is registered at /missing, so the server answers 404 and the viewer must
			// close itself with the failure toast.
			InputActivity input = editor(server.url("/missing"));
			ViewSourceActivity source = Robolectric.buildActivity(ViewSourceActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
			CrawlerTest.waitFor(source::isFinishing);
			assertEquals(source.getString(R.string.message_failed), ShadowToast.getTextOfLatestToast());
		}
	}
}
