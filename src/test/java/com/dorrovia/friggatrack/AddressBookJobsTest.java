/*
 * Drives the address book and the sender and receiver input screens, each reached from a running
 * tag's settings form. Each test opens the seeded tag's settings with openTag and openSettings,
 * then either the address book through a side's book icon (openBook) or the free-form input screen
 * through its address text (openInput). A child screen is opened for a result with forResult, and
 * its result is handed back with Screen.finishTo. Outcomes are checked on screen and in
 * SERVER.store, which every test here reads under the store's own lock. The helpers at the end
 * find rows, visible names, prefixes and stored entries.
 */
package com.dorrovia.friggatrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.TagDetailJobsTest.Screen;
import com.dorrovia.friggatrack.stubserver.Store;
import com.dorrovia.friggatrack.view.activity.AddressAddOrModifyActivity;
import com.dorrovia.friggatrack.view.activity.AddressBookActivity;
import com.dorrovia.friggatrack.view.activity.AddressBookAddOrModifyActivity;
import com.dorrovia.friggatrack.view.activity.LoginActivity;
import com.dorrovia.friggatrack.view.activity.TagSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorrovia.friggatrack.TagDetailJobsTest.TAG;
import static com.dorrovia.friggatrack.TagDetailJobsTest.forResult;
import static com.dorrovia.friggatrack.TagDetailJobsTest.openTag;
import static com.dorrovia.friggatrack.TagSettingJobsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The address book and the sender/receiver of a tag's shipment. */
public class AddressBookJobsTest extends AppTestCase {

    @Test
    public void pickingFromTheAddressBookFillsTheReceiver() {
        // The settings form is loaded before the book opens, so a pick has an item to fill.
        TagSettingActivity s = openSettings(openTag(TAG)).activity;
        Screen<AddressBookActivity> book = openBook(s, R.id.receiverAddressBook);
        // The seeded book holds two entries and lists them top down in this order.
        assertEquals(Arrays.asList("Anna Keller", "Li Wei"), names(book.activity));
        // A list row shows the number with its country code and its middle digits hidden, not as
        // it is stored.
        assertTrue(texts(list(book.activity)).contains("+86 138****8000"));
        // Tapping a row picks it; finishTo then delivers the book's result to the settings screen.
        rowOf(list(book.activity), "Li Wei").performClick();
        book.finishTo(s);
        assertEquals("Li Wei", text(s.findViewById(R.id.receiverAddressBook), R.id.tvAddress));
        s.findViewById(R.id.tvSave).performClick();
        // The settings screen finishes only once the server has taken the save.
        waitFor("saved", s::isFinishing);
        synchronized (SERVER.store) {
            Store.Order order = SERVER.store.activeOrder(TAG);
            // The stored phone has the form code_number, so "86_13800138000" is the same number
            // the row showed as "+86 138****8000".
            assertEquals(Arrays.asList("Li Wei", "86_13800138000", "88 Century Ave, Pudong, Shanghai"), Arrays.asList(order.shipment.get("recipient")
                    .getAsString(), order.shipment.get("recipientTel").getAsString(), order.shipment.get("to").getAsString()));
        }
    }

    @Test
    public void addModifyAndDeleteAfterConfirming() {
        AddressBookActivity book = openBook(openSettings(openTag(TAG)).activity, R.id.senderAddressBook).activity;
        book.findViewById(R.id.btnAddNew).performClick();
        // The add button opens the add-or-modify screen for a result, which the book later reloads
        // from.
        Screen<AddressBookAddOrModifyActivity> add = forResult(book, AddressBookAddOrModifyActivity.class);
        type(add.activity, R.id.etName, "Jonas Berg");
        pickPrefix(add.activity, "Germany,+49");
        type(add.activity, R.id.etTel, "15199998888");
        type(add.activity, R.id.etAddress, "Speicherstadt 3, Hamburg");
        add.activity.findViewById(R.id.btnSave).performClick();
        waitFor("added", add.activity::isFinishing);
        Store.Address added = address("Jonas Berg");
        // The prefix "+49" and the typed number are stored together as "49_15199998888"; the
        // address is stored as typed.
        assertEquals("49_15199998888 Speicherstadt 3, Hamburg", added.phone + " " + added.address);
        add.finishTo(book);
        // The book reloads after the add screen's result; the count goes from two to three.
        waitFor("list with the new entry", () -> names(book).size() == 3);
        // The newest entry is listed first.
        assertEquals("Jonas Berg", names(book).get(0));
        assertTrue(texts(list(book)).contains("+49 151****8888"));

        // A row's edit icon opens the same screen, filled from the stored entry.
        rowOf(list(book), "Jonas Berg").findViewById(R.id.lvEdit).performClick();
        Screen<AddressBookAddOrModifyActivity> edit = forResult(book, AddressBookAddOrModifyActivity.class);
        // The stored "49_..." phone is split back into the prefix field and the number field.
        assertEquals("+49 15199998888", text(edit.activity.getWindow().getDecorView(), R.id.tvPrefix) + " "
                + text(edit.activity.getWindow().getDecorView(), R.id.etTel));
        type(edit.activity, R.id.etAddress, "Am Sandtorkai 1, Hamburg");
        edit.activity.findViewById(R.id.btnSave).performClick();
        waitFor("modified", edit.activity::isFinishing);
        // The id is unchanged, so saving an edit updates the entry rather than adding one.
        assertEquals(added.id + " Am Sandtorkai 1, Hamburg", address("Jonas Berg").id + " " + address("Jonas Berg").address);
        edit.finishTo(book);
        waitFor("list with the new address", () -> texts(list(book)).contains("Am Sandtorkai 1, Hamburg"));

        // No earlier dialog exists yet, so null is passed as the previous one.
        Dialog confirm = confirmDelete(book, "Jonas Berg", null);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(book.getString(R.string.delete_confirm)));
        // Cancel closes the confirmation and keeps the entry on the server.
        find(confirm.getWindow().getDecorView(), book.getString(R.string.text_cancel)).performClick();
        idle();
        assertNotNull(address("Jonas Berg"));
        // The earlier dialog is passed so that a new confirmation is required; its Delete button
        // removes the entry.
        find(confirmDelete(book, "Jonas Berg", confirm).getWindow().getDecorView(), book.getString(R.string.delete)).performClick();
        // After the delete, the list reloads down to the two seeded entries.
        waitFor("deleted and reloaded", () -> names(book).size() == 2);
        assertNull(address("Jonas Berg"));
    }

    @Test
    public void anExpiredSessionOnDeleteOrAddLeadsToTheLogin() {
        AddressBookActivity book = openBook(openSettings(openTag(TAG)).activity, R.id.senderAddressBook).activity;
        // The add screen is opened while the session still works, so it can save after the tokens
        // are cleared.
        book.findViewById(R.id.btnAddNew).performClick();
        Screen<AddressBookAddOrModifyActivity> add = forResult(book, AddressBookAddOrModifyActivity.class);
        synchronized (SERVER.store) {
            // With no token left on the server, the app's next request is refused, as for an
            // expired session.
            SERVER.store.tokens.clear();
        }
        // A confirmed delete from the book then leads the book to start the login screen.
        find(confirmDelete(book, names(book).get(0), null).getWindow().getDecorView(), book.getString(R.string.delete)).performClick();
        next(book, LoginActivity.class);
        // The add screen, still open, leads to the login screen on its save as well.
        type(add.activity, R.id.etName, "Jonas Berg");
        pickPrefix(add.activity, "Germany,+49");
        type(add.activity, R.id.etTel, "15199998888");
        type(add.activity, R.id.etAddress, "Speicherstadt 3, Hamburg");
        add.activity.findViewById(R.id.btnSave).performClick();
        next(add.activity, LoginActivity.class);
    }

    @Test
    public void nameIsRequiredAndAPhoneNeedsFiveToFourteenDigitsAndACountryCode() {
        AddressBookActivity book = openBook(openSettings(openTag(TAG)).activity, R.id.senderAddressBook).activity;
        book.findViewById(R.id.btnAddNew).performClick();
        AddressBookAddOrModifyActivity add = forResult(book, AddressBookAddOrModifyActivity.class).activity;
        View save = add.findViewById(R.id.btnSave);
        EditText tel = (EditText) add.findViewById(R.id.etTel);
        // An address alone is not enough: Save stays disabled until a name is typed.
        type(add, R.id.etAddress, "Somewhere 1");
        assertFalse(save.isEnabled());
        type(add, R.id.etName, "Jonas Berg");
        assertTrue(save.isEnabled());
        // Four digits break the rule, so the field shows the SMS rule's message and Save is
        // disabled.
        tel.setText("1234");
        assertEquals(add.getString(R.string.setting_sms_error), String.valueOf(tel.getError()));
        assertFalse(save.isEnabled());
        // Five digits pass the number rule, yet Save stays off until a country code is picked.
        tel.setText("12345");
        assertNull(tel.getError());
        assertFalse("no country code", save.isEnabled());
        pickPrefix(add, "Germany,+49");
        tel.setText("12345");
        assertTrue(save.isEnabled());
        // Fifteen digits are one past the fourteen allowed, so the rule's message shows again.
        tel.setText("123456789012345");
        assertEquals(add.getString(R.string.setting_sms_error), String.valueOf(tel.getError()));
        assertFalse(save.isEnabled());
        // Clearing empties the name, so the click on Save does nothing and the screen stays open.
        add.findViewById(R.id.tvClear).performClick();
        assertEquals("", text(add.getWindow().getDecorView(), R.id.etName));
        save.performClick();
        idle();
        assertFalse(add.isFinishing());
        synchronized (SERVER.store) {
            // Only the two seeded entries remain; nothing was added.
            assertEquals(2, SERVER.store.addressBook.size());
        }
    }

    @Test
    public void searchAndLoadTheNextPage() {
        synchronized (SERVER.store) {
            // Adds 25 entries with ids 101 to 125 for the logged-in user, so with the two seeded
            // the book holds 27.
            for (int i = 1; i <= 25; i++) {
                Store.Address a = new Store.Address();
                a.id = 100 + i;
                a.userId = 101;
                a.name = "Depot " + i;
                a.address = "Dock " + i + ", Rotterdam";
                SERVER.store.addressBook.add(a);
            }
        }
        AddressBookActivity book = openBook(openSettings(openTag(TAG)).activity, R.id.senderAddressBook).activity;
        RecyclerView list = list(book);
        // The first page shows 20 entries.
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling down loads the next page; the wait ends when all 27 are loaded and the oldest
        // seeded entry is listed.
        waitFor("next page down to the oldest entry", () -> {
            list.scrollBy(0, list.getHeight());
            return list.getAdapter().getItemCount() == 27 && rowOf(list, "Li Wei") != null;
        });
        // The search matches "Rotterdam" in the addresses whatever the case; it returns a first
        // page of 20 of the 25 matches, newest first.
        search(book, "rotterdam");
        waitFor("search result", () -> list.getAdapter().getItemCount() == 20 && rowOf(list, "Depot 25") != null);
        assertNull(rowOf(list, "Anna Keller"));
        // A search also matches the name, so only the one entry is left.
        search(book, "keller");
        waitFor("search result", () -> names(book).equals(Arrays.asList("Anna Keller")));
        // Cancelling the search reloads the whole book's first page.
        book.findViewById(R.id.imgCancelSearch).performClick();
        waitFor("whole list", () -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void senderFilledInAndSavedToTheAddressBook() {
        TagSettingActivity s = openSettings(openTag(TAG)).activity;
        // The sender input screen opens filled with the shipment's current sender: title, name,
        // prefix and number.
        Screen<AddressAddOrModifyActivity> sender = openInput(s, R.id.senderAddressBook);
        AddressAddOrModifyActivity a = sender.activity;
        assertEquals(Arrays.asList(a.getString(R.string.address_sender_title), "Li Wei", "+86", "13800138000"), Arrays.asList(text(a.getWindow()
                .getDecorView(), R.id.tvHeadTitle), text(a.getWindow().getDecorView(), R.id.etName), text(a.getWindow().getDecorView(), R.id.tvPrefix),
                text(a.getWindow().getDecorView(), R.id.etTel)));
        type(a, R.id.etName, "Li Wei (Pudong)");
        ((CheckBox) a.findViewById(R.id.cbSaveAddressBook)).setChecked(true);
        a.findViewById(R.id.btnSave).performClick();
        waitFor("saved", a::isFinishing);
        Store.Address saved = address("Li Wei (Pudong)");
        // The new book entry takes the sender's phone, in the code_number form, and its address.
        assertEquals("86_13800138000 88 Century Ave, Pudong, Shanghai", saved.phone + " " + saved.address);
        sender.finishTo(s);
        assertEquals("Li Wei (Pudong)", text(s.findViewById(R.id.senderAddressBook), R.id.tvAddress));
        s.findViewById(R.id.tvSave).performClick();
        waitFor("settings saved", s::isFinishing);
        synchronized (SERVER.store) {
            Store.Order order = SERVER.store.activeOrder(TAG);
            // The changed name is saved with the shipment on the settings save, along with the
            // unchanged phone.
            assertEquals("Li Wei (Pudong) 86_13800138000", order.shipment.get("sender").getAsString() + " " + order.shipment.get("senderTel").getAsString());
        }
    }

    @Test
    public void receiverFromARecentEntryOrUnsavedInput() {
        TagSettingActivity s = openSettings(openTag(TAG)).activity;
        Screen<AddressAddOrModifyActivity> receiver = openInput(s, R.id.receiverAddressBook);
        assertEquals(s.getString(R.string.address_receiver_title), text(receiver.activity.getWindow().getDecorView(), R.id.tvHeadTitle));
        ListView recent = (ListView) receiver.activity.findViewById(R.id.lvAddressBook);
        // The recent entries are listed in the same order as in the book.
        assertEquals("Anna Keller", text(recent.getAdapter().getView(0, null, recent), R.id.tvName));
        // The row view is built straight from the adapter, and its root is clicked to pick the
        // second entry.
        recent.getAdapter().getView(1, null, recent).findViewById(R.id.layoutRoot).performClick();
        receiver.finishTo(s);
        assertEquals("Li Wei", text(s.findViewById(R.id.receiverAddressBook), R.id.tvAddress));

        // Opening the input again shows the receiver picked before.
        receiver = openInput(s, R.id.receiverAddressBook);
        AddressAddOrModifyActivity a = receiver.activity;
        assertEquals("Li Wei", text(a.getWindow().getDecorView(), R.id.etName));
        // An emptied name disables Save.
        type(a, R.id.etName, "");
        assertFalse(a.findViewById(R.id.btnSave).isEnabled());
        type(a, R.id.etName, "Hafen Kontor");
        a.findViewById(R.id.btnSave).performClick();
        receiver.finishTo(s);
        assertEquals("Hafen Kontor", text(s.findViewById(R.id.receiverAddressBook), R.id.tvAddress));
        // The box that saves to the book is not ticked, so the typed receiver reaches only the
        // form.
        assertNull(address("Hafen Kontor"));
        s.findViewById(R.id.tvSave).performClick();
        waitFor("settings saved", s::isFinishing);
        synchronized (SERVER.store) {
            // The typed receiver is saved with the shipment on the settings save.
            assertEquals("Hafen Kontor", SERVER.store.activeOrder(TAG).shipment.get("recipient").getAsString());
        }
    }

    /**
     * The side is the sender or the receiver item; each has its own book icon, and the wait ends
     * once the list shows rows.
     */
    private static Screen<AddressBookActivity> openBook(TagSettingActivity s, int side) {
        s.findViewById(side).findViewById(R.id.imgAddressBook).performClick();
        Screen<AddressBookActivity> book = forResult(s, AddressBookActivity.class);
        waitFor("address book", () -> list(book.activity).getChildCount() > 0);
        return book;
    }

    /**
     * The input screen is returned only once its list of recent entries holds the two seeded
     * entries.
     */
    private static Screen<AddressAddOrModifyActivity> openInput(TagSettingActivity s, int side) {
        s.findViewById(side).findViewById(R.id.tvAddress).performClick();
        Screen<AddressAddOrModifyActivity> input = forResult(s, AddressAddOrModifyActivity.class);
        ListView recent = (ListView) input.activity.findViewById(R.id.lvAddressBook);
        waitFor("recent entries", () -> recent.getAdapter().getCount() == 2);
        return input;
    }

    /**
     * The country is given as an entry of the country_code array, "Country,+code"; its index is
     * the position clicked in the picker dialog's list.
     */
    private static void pickPrefix(Activity screen, String country) {
        screen.findViewById(R.id.tvPrefix).performClick();
        int index = Arrays.asList(screen.getResources().getStringArray(R.array.country_code)).indexOf(country);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // The prefix field then shows the part after the comma, so "Germany,+49" gives "+49".
        assertEquals(country.split(",")[1], text(screen.getWindow().getDecorView(), R.id.tvPrefix));
    }

    /**
     * Clicks the row's delete icon; the latest dialog must differ from the one passed, so an
     * earlier dialog is never returned again.
     */
    private static Dialog confirmDelete(AddressBookActivity book, String name, Dialog previous) {
        rowOf(list(book), name).findViewById(R.id.lvDelete).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    /** Submits the search box, as the first search (a second one within a second is refused). */
    private static void search(AddressBookActivity book, String key) {
        // The click check's time is reset before each search, so the search is not taken as too
        // fast after the one before.
        resetFastClick();
        EditText box = (EditText) book.findViewById(R.id.etSearch);
        box.setText(key);
        // Sending the search action stands for the user pressing the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView list(Activity book) {
        return book.findViewById(R.id.recycler_view);
    }

    /** The names the address book shows, top down. */
    private static List<String> names(AddressBookActivity book) {
        List<String> names = new ArrayList<>();
        // A RecyclerView has children only for the rows laid out, so rows scrolled off screen are
        // not counted.
        for (int i = 0; i < list(book).getChildCount(); i++) names.add(text(list(book).getChildAt(i), R.id.tvName));
        return names;
    }

    /**
     * The first stored entry whose name matches exactly, or null when there is none.
     */
    private static Store.Address address(String name) {
        synchronized (SERVER.store) {
            for (Store.Address a : SERVER.store.addressBook) if (name.equals(a.name)) return a;
        }
        return null;
    }
}
