/*
 * Robolectric tests for the saved-places list screen opened with data_type 1. Each test seeds two
 * type-1 items and one type-0 item with times 1000, 2000 and 3000, so the list must filter by type
 * and sort by time. The row helper lays the RecyclerView out by hand so that its child views can
 * be read and clicked. The tests cover returning a tapped row, renaming through the edit dialog,
 * selection mode with a confirmed delete, and back leaving selection mode first. Stored rows
 * change off the main thread, so database checks go through waitFor.
 */
package com.dravatro.fakegpsfree;

import static com.dravatro.fakegpsfree.TestSupport.save;
import static com.dravatro.fakegpsfree.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravatro.fakegpsfree.favorites.FavoriteItem;
import com.dravatro.fakegpsfree.favorites.FavoritesDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private Application app;
    private SaveActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // This resets the database helper and makes AsyncTasks run inline before any item is
        // saved.
        app = TestSupport.setUp();
        save(app, "a", "Older", 1.25, 2.5, 1000, 1);
        save(app, "b", "Newer", 3.25, 4.5, 2000, 1);
        save(app, "h", "Visited", 5, 6, 3000, 0);
        // data_type 1 picks the listed type, and setup() takes the activity through create, start
        // and resume.
        activity = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("data_type", 1)).setup().get();
        list = activity.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // The looper is idled first so that adapter updates posted by the activity reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        // Robolectric does no layout pass of its own, so without this measure and layout the list
        // has no children. The 800 px height holds both rows, so the child index matches the
        // adapter position.
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRowsOfTheAskedTypeNewestFirstAndReturnsTheTappedOne() {
        // Only 2 of the 3 seeded items appear, because "Visited" has type 0.
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: time 2000 ("Newer") comes before time 1000 ("Older").
        assertEquals("Newer", text(row(0), R.id.tvAddress));
        assertEquals("Older", text(row(1), R.id.tvAddress));
        assertEquals("Lat: 3.25", text(row(0), R.id.tvLat));
        assertEquals("Lng: 4.5", text(row(0), R.id.tvLng));
        // The expected time is built with the same helper and pattern, so the test does not depend
        // on the machine's time zone.
        assertEquals(AppUtils.formatDate(app, new Date(2000), "MM/dd/yyyy h:mm a"), text(row(0), R.id.tvTime));

        // Row 1 is "Older", id "a". Tapping it finishes the activity with RESULT_OK and returns
        // the item under data_item_info.
        row(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FavoriteItem chosen = (FavoriteItem) shadowOf(activity).getResultIntent().getSerializableExtra("data_item_info");
        assertEquals("a", chosen.itemId);
    }

    @Test
    public void editRefusesAnEmptyNameThenSavesTheNewOne() throws Exception {
        row(0).findViewById(R.id.imgEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtName);
        assertEquals("Newer", name.getText().toString());
        // An empty name only raises a toast and leaves the dialog open.
        name.setText("");
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals(app.getString(R.string.name_can_not_be_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Home");
        dialog.findViewById(R.id.tvOk).performClick();
        assertFalse(dialog.isShowing());
        // The row shows the new name at once, but the stored row is written in the background, so
        // the check polls.
        assertEquals("Home", text(row(0), R.id.tvAddress));
        waitFor(() -> "Home".equals(FavoritesDao.getInstance().getItemsByType(app, 1).get(0).name));
    }

    @Test
    public void selectionModeSelectsAndDeletesAfterConfirmation() throws Exception {
        // With nothing selected, delete only shows a notice.
        shadowOf(activity).clickMenuItem(R.id.itemDelete);
        assertEquals(app.getString(R.string.notice_select_delete_item), ShadowToast.getTextOfLatestToast());

        // A long click enters selection mode. It shows the checkbox on every row and checks only
        // the pressed row.
        row(1).performLongClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cbSelect).getVisibility());
        assertTrue(((CheckBox) row(1).findViewById(R.id.cbSelect)).isChecked());
        assertFalse(((CheckBox) row(0).findViewById(R.id.cbSelect)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.itemUnselectAll);
        assertFalse(((CheckBox) row(1).findViewById(R.id.cbSelect)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.itemSelectAll);
        assertTrue(((CheckBox) row(0).findViewById(R.id.cbSelect)).isChecked());

        shadowOf(activity).clickMenuItem(R.id.itemDelete);
        // Cancelling the confirmation deletes nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // After select-all, a plain click in selection mode toggles the row. Unchecking "Newer"
        // leaves only "Older" selected, so the delete below removes "Older".
        row(0).performClick();
        shadowOf(activity).clickMenuItem(R.id.itemDelete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvOk).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Newer", text(row(0), R.id.tvAddress));
        // After the delete, selection mode ends and the checkboxes are hidden again.
        assertEquals(View.GONE, row(0).findViewById(R.id.cbSelect).getVisibility());
        waitFor(() -> FavoritesDao.getInstance().getItemsByType(app, 1).size() == 1);
        // The type-0 item is untouched by a delete on the type-1 list.
        assertEquals(1, FavoritesDao.getInstance().getItemsByType(app, 0).size());
    }

    @Test
    public void backLeavesSelectionModeBeforeClosing() {
        row(0).performLongClick();
        // The first back press only leaves selection mode. The second closes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, row(0).findViewById(R.id.cbSelect).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
