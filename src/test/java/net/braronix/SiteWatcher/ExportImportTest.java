/*
 * Drives ExportActivity and ImportActivity through their buttons. An export writes a .swex file
 * into the folder the screen shows, covering all pages or, with an "ID" extra, one page. An import
 * appends the chosen file's pages after the existing ones. The test also checks the toasts for no
 * files, a blank name and no selection.
 */
package net.braronix.SiteWatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	/**
	 * Types the file name, presses OK and expects the screen to close; returns where the file
	 * should be, which is the shown folder plus the name and .swex.
	 */
	private File export(Intent intent, String name) {
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		((EditText) export.findViewById(R.id.EditExportFile)).setText(name);
		export.findViewById(R.id.ButtonOk).performClick();
		assertTrue(export.isFinishing());
		return new File(((TextView) export.findViewById(R.id.TextExportFolder)).getText().toString(), name + ".swex");
	}

	private void assertToast(Activity activity, int message) {
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportWritesPagesAndImportAddsTheChosenFile() {
		// Before any export the import list is empty, so OK toasts message_no_file.
		ImportActivity empty = Robolectric.buildActivity(ImportActivity.class).setup().get();
		empty.findViewById(R.id.ButtonOk).performClick();
		assertToast(empty, R.string.message_no_file);

		Item a = Pages.add("A", "http://127.0.0.1/a");
		Pages.add("B", "http://127.0.0.1/b");
		ExportActivity unnamed = Robolectric.buildActivity(ExportActivity.class).setup().get();
		((EditText) unnamed.findViewById(R.id.EditExportFile)).setText(" ");
		unnamed.findViewById(R.id.ButtonOk).performClick();
		assertToast(unnamed, R.string.message_no_file_name);
		assertFalse(unnamed.isFinishing());

		assertTrue(export(new Intent(), "20261201-000000").exists());
		// The first file holds A and B, the second only A.
		assertTrue(export(new Intent().putExtra("ID", a.getId()), "20261202-000000").exists());

		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
		ListView files = (ListView) importer.findViewById(R.id.ListFileNames);
		// The later name is listed first, so row 0 is the single-page file.
		assertEquals("20261202-000000.swex", files.getAdapter().getItem(0));
		assertEquals("20261201-000000.swex", files.getAdapter().getItem(1));
		importer.findViewById(R.id.ButtonOk).performClick();
		assertToast(importer, R.string.message_not_selected);

		// Importing row 0 appends a copy of A as the third page.
		files.performItemClick(null, 0, 0);
		importer.findViewById(R.id.ButtonOk).performClick();
		assertToast(importer, R.string.message_import_completed);
		assertEquals(3, Pages.all().size());
		assertEquals("A", Pages.all().get(2).getTitle());

		importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
		files = (ListView) importer.findViewById(R.id.ListFileNames);
		// Row 1 is the two-page file, which appends A and B after A, B, A.
		files.performItemClick(null, 1, 1);
		importer.findViewById(R.id.ButtonOk).performClick();
		assertEquals("ABAAB", Pages.titles());
	}
}
