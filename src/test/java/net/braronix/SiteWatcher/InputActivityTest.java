package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

	private InputActivity open(Intent intent) {
		return Robolectric.buildActivity(InputActivity.class, intent).setup().get();
	}

	private void type(InputActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void save(InputActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.MenuSave);
	}

	/**
	 * Each refusal shows its message in a dialog, and nothing is saved.
	 */
	private void assertRefused(InputActivity activity, int message) {
		save(activity);
		assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, Pages.all().size());
	}

	@Test
	public void addingPageSavesItOnlyWithTitleAndHttpUrl() {
		InputActivity activity = open(new Intent(Intent.ACTION_INSERT));
		assertRefused(activity, R.string.message_no_title);
		type(activity, R.id.EditTitle, "Example");
		assertRefused(activity, R.string.message_no_url);
		type(activity, R.id.EditUrl, "ftp://127.0.0.1/");
		// Only an http URL is accepted, so ftp is refused.
		assertRefused(activity, R.string.message_invalid_url);
		type(activity, R.id.EditUrl, "http://127.0.0.1/");
		save(activity);
		assertTrue(activity.isFinishing());
		Item item = Pages.all().get(0);
		assertEquals("Example", item.getTitle());
		assertEquals("http://127.0.0.1/", item.getUrl());
		// New pages start enabled, with head and id ignored.
		assertTrue(item.isEnabled() && item.isHeadIgnored() && item.isIdIgnored());
	}

	@Test
	public void editingPageClearsDigestOnlyWhenTargetChanges() {
		Item item = Pages.add("Old", "http://127.0.0.1/a");
		// A stored digest shows whether an edit keeps or clears it.
		item.setDigest("d1");
		Pages.manager().update(item);
		Intent intent = new Intent(Intent.ACTION_EDIT).putExtra("ID", item.getId());

		InputActivity activity = open(intent);
		type(activity, R.id.EditTitle, "New");
		save(activity);
		assertEquals("New", Pages.all().get(0).getTitle());
		// A title-only edit keeps the digest.
		assertEquals("d1", Pages.all().get(0).getDigest());

		activity = open(intent);
		assertEquals("New", ((EditText) activity.findViewById(R.id.EditTitle)).getText().toString());
		type(activity, R.id.EditUrl, "http://127.0.0.1/b");
		save(activity);
		assertEquals("http://127.0.0.1/b", Pages.all().get(0).getUrl());
		// Changing the URL clears the digest, so the next check does not compare the new page with
		// the old one.
		assertEquals("", Pages.all().get(0).getDigest());
	}

	@Test
	public void sharingUrlOpensEditorFilledInAndSavesIt() {
		// A shared text fills the title from the subject and the URL from the text.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Shared").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/s");
		InputActivity activity = open(intent);
		assertEquals("Shared", ((EditText) activity.findViewById(R.id.EditTitle)).getText().toString());
		save(activity);
		assertEquals(activity.getString(R.string.message_added), ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1/s", Pages.all().get(0).getUrl());
	}
}
