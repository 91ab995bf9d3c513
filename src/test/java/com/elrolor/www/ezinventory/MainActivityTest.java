/*
 * Runs MainActivity under Robolectric against a small product database and checks what a user sees
 * and what lands on external storage. Each test builds the data folder and a fresh remote.db3
 * first, then starts the activity. The helpers feed barcodes and button clicks, then drain the
 * main looper. Results are read back from view text, the activity's list fields, toasts, dialogs,
 * the files in the data folder and the Store table. Static sequence fields are reset per test, and
 * tests that restart the activity clear seqString again so the new instance rereads its state.
 */
package com.elrolor.www.ezinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Drives MainActivity as a user does, one test a task, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Folder RegitData under external storage, where the activity reads remote.db3 and writes its
     * working, saved and shared files.
     */
    private File data;
    /**
     * Kept so tests can pause, stop and destroy the same activity they started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive one test, as they outlive one activity in a process.
        MainActivity.seqString = null;
        MainActivity.seqInt = 0;
        // mkdirs is needed because the database below is created inside this folder.
        data = new File(Environment.getExternalStorageDirectory(), "RegitData");
        data.mkdirs();
        // Product table: code, name, unit price and a taxable flag; the scans below show '1' adds
        // a star and tax while '0' does not.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, "remote.db3"), null);
        db.execSQL("CREATE TABLE Items(arg1 TEXT, arg2 TEXT, arg3 TEXT, arg4 TEXT)");
        // The TransferData row carries 0.1 and 3, which the start test reads back as taxRate and
        // rprFilesKept. Code 333 is named N/A, which the change test relies on.
        db.execSQL("INSERT INTO Items VALUES ('111', 'Apple', '1.5', '1'), ('222', 'Gum', '0.25', '0'),"
                + " ('333', 'N/A', '1', '0'), ('TransferData', '0.1', '3', '')");
        db.close();
        // Granted here so only the permission test sees a denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void start() {
        // setup runs create, start and resume, so the list, counter and files exist before any
        // assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Posted work from key events, clicks and dialog buttons only runs when the main looper is
     * drained, so every action helper calls this before returning.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(int box, String text) {
        EditText editText = activity.findViewById(box);
        editText.setText(text);
        // Only an Enter key-up is sent; the activity reacts to it as the end of input for that
        // box.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private void scan(String... codes) {
        for (String code : codes) {
            enter(R.id.editText_barCode, code);
        }
    }

    /**
     * Drains the looper too, so toasts, dialogs and shared intents are in place on return.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The Print button is reached as the fourth child of the Save button's parent, since the tests
     * take it by position rather than by id.
     */
    private TextView printButton() {
        return (TextView) ((ViewGroup) activity.findViewById(R.id.button_file).getParent()).getChildAt(3);
    }

    private void clickPrint() {
        printButton().performClick();
        idle();
    }

    /**
     * Always the most recent dialog, so answer must be called in the order the prompts appear.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the open prompt (when input is not null), then presses one of its buttons. */
    private void answer(String input, int button) {
        if (input != null) {
            ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(input);
        }
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Reads the view's text as a plain String for exact comparison.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The activity's own list field, not the ListView, so rows can be checked without layout.
     */
    private List<String> rows() {
        return activity.listItems;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name).toPath()));
    }

    /**
     * Counts the rows of the Store table in sldata.db3 for one transaction number, opening it
     * read-only so the activity's copy is untouched.
     */
    private int storedRows(int sequence) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(data, "sldata.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The sequence is bound as text, so it must match how the Sequence column stores it.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM Store WHERE Sequence = ?", new String[]{"" + sequence});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    private Intent sharedIntent() {
        // Consumes the next started activity, so each share can be checked only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A plain SEND wrapped in a chooser and aimed at the Bluetooth package.
        assertEquals("com.android.bluetooth", send.getPackage());
        return send;
    }

    @Test
    public void startShowsTheEmptyListAndMakesItsFiles() throws Exception {
        start();
        // Counter format is #transaction--rows, so a fresh start is transaction 1 with no rows.
        assertEquals("#1--0", text(R.id.textView_cnt));
        assertTrue(((Switch) activity.findViewById(R.id.switch2)).isChecked());
        assertEquals("Recall", text(R.id.button2));
        assertEquals("Send", text(R.id.button1));
        assertEquals("Save", text(R.id.button_file));
        assertEquals("Print", printButton().getText().toString());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        // A new start writes seqslist.txt holding the next transaction number, 1.
        assertEquals("1", read("seqslist.txt").trim());
        assertEquals(0.1, MainActivity.taxRate, 0);
        assertEquals(3, MainActivity.rprFilesKept);
        // storedRows can query here only because the start made sldata.db3 with a Store table.
        assertEquals(0, storedRows(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startWithoutPermissionOrDatabaseTellsTheUser() {
        // Denied permission and a removed database each give their own message, yet the counter
        // still draws.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(data, "remote.db3").delete();
        start();
        assertEquals("User Permission Required", shadowOf(dialog()).getTitle().toString());
        assertEquals("Remote.db3 Database is Missing", ShadowToast.getTextOfLatestToast());
        assertEquals("#1--0", text(R.id.textView_cnt));
    }

    @Test
    public void scanAddsOneOfEachWithTotals() {
        start();
        scan("111");
        assertEquals(Arrays.asList("111\nApple\n1  @  $1.50 = $1.50 *"), rows());
        // Apple is taxable: 1.50 times 0.1 gives tax 0.15, so the total is 1.65. The star marks
        // the taxed subtotal.
        assertEquals("Sub: $1.50 *Tax: $0.15 Total: $1.65", text(R.id.textView_result));
        assertEquals("#1--1", text(R.id.textView_cnt));
        assertEquals("Clear", text(R.id.button2));
        scan("222");
        assertEquals("222\nGum\n1  @  $0.25 = $0.25", rows().get(1));
        // Gum is untaxed, so the subtotal grows to 1.75 while tax stays 0.15, giving 1.90.
        assertEquals("Sub: $1.75 *Tax: $0.15 Total: $1.90", text(R.id.textView_result));
        assertEquals("#1--2", text(R.id.textView_cnt));
    }

    @Test
    public void scanRefusesEmptyAndUnknownCodesAndAMissingDatabase() {
        start();
        // A blank code plays one tone and adds nothing.
        scan(" ");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        scan("999");
        assertEquals("999 is not a record in the DB", shadowOf(dialog()).getTitle().toString());
        // Removing the database after start shows a toast on the next scan instead of a dialog.
        new File(data, "remote.db3").delete();
        scan("111");
        assertEquals("DataBase Error -- May Not Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void scanWithQuantityAddsThatQuantityAndRefusesBadOnes() {
        start();
        // switch2 starts checked; turning it off makes a scan wait for a quantity before adding a
        // row.
        click(R.id.switch2);
        for (String bad : new String[]{"", "abc", "0", "1234567"}) {
            scan("222");
            // The code stays in its box until a valid quantity is entered.
            assertEquals("222", text(R.id.editText_barCode));
            enter(R.id.editText_qty, bad);
        }
        // Empty, non-numeric, zero and seven-digit quantities are each refused with one tone, four
        // in all.
        assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(rows().isEmpty());
        // The code 222 is still waiting, so a valid 3 adds 3 at 0.25 for 0.75.
        enter(R.id.editText_qty, "3");
        assertEquals(Arrays.asList("222\nGum\n3  @  $0.25 = $0.75"), rows());
        assertEquals("#1--1", text(R.id.textView_cnt));
        assertEquals("", text(R.id.editText_barCode));
    }

    @Test
    public void tappingARowAndYesDeletesIt() {
        start();
        scan("111", "222");
        // Runs the pause path while two rows are listed, so the deletions below follow a pause.
        controller.pause().resume();
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).performItemClick(0);
        answer(null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows().size());
        shadowOf(list).performItemClick(0);
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("222\nGum\n1  @  $0.25 = $0.25"), rows());
        // With the taxable Apple row gone, tax drops to 0.00 and the total equals Gum's 0.25.
        assertEquals("Sub: $0.25 *Tax: $0.00 Total: $0.25", text(R.id.textView_result));
        assertEquals("#1--1", text(R.id.textView_cnt));
        assertEquals("Clear", text(R.id.button2));
        shadowOf(list).performItemClick(0);
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Recall", text(R.id.button2));
        // Rows deleted one by one after a pause stay deleted at the next start.
        controller.pause().stop().destroy();
        // Cleared so the new instance rereads the sequence from its files, as a new process would.
        MainActivity.seqString = null;
        start();
        assertTrue(rows().isEmpty());
    }

    private void longPress(int position, int button, String input) {
        ListView list = activity.findViewById(R.id.listView);
        // The listener is called directly with a null view; the first answer picks quantity or
        // price, the second types the value.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        answer(null, button);
        answer(input, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void longPressChangesQuantityOrPriceOfThatRow() {
        start();
        scan("111", "222");
        // The positive choice changes quantity: 5 times 1.50 is 7.50, and tax 0.75 on it brings
        // the total to 8.50.
        longPress(0, AlertDialog.BUTTON_POSITIVE, "5");
        assertEquals("111\nApple\n5  @  $1.50 = $7.50 *", rows().get(0));
        assertEquals("111, 5, 1.5", activity.transferArray.get(0));
        assertEquals("Sub: $7.75 *Tax: $0.75 Total: $8.50", text(R.id.textView_result));
        // The negative choice changes the unit price, and the transfer and print lines carry the
        // new price 2.
        longPress(1, AlertDialog.BUTTON_NEGATIVE, "2");
        assertEquals("222\nGum\n1  @  $2.00 = $2.00", rows().get(1));
        assertEquals("222, 1, 2", activity.transferArray.get(1));
        assertEquals("222, Gum, 1, 2,", activity.printArray.get(1));
    }

    @Test
    public void changeRefusesBadInputAndRowsNotInTheDatabase() {
        start();
        scan("111", "333");
        // A negative value and non-numeric text each give their own toast and leave the row as it
        // was.
        longPress(0, AlertDialog.BUTTON_POSITIVE, "-1");
        assertEquals("No Negative Numbers", ShadowToast.getTextOfLatestToast());
        longPress(0, AlertDialog.BUTTON_POSITIVE, "abc");
        assertEquals("Careful - User Input Error", ShadowToast.getTextOfLatestToast());
        assertEquals("111\nApple\n1  @  $1.50 = $1.50 *", rows().get(0));
        ListView list = activity.findViewById(R.id.listView);
        // Long-pressing the N/A row shows the toast straight away, with no prompt to answer.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("Cannot change item that is not in the database.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheListAndItsWorkingFiles() {
        start();
        scan("111");
        controller.pause().resume();
        // A pause after a scan writes qtydata.sl, which Clear must remove.
        assertTrue(new File(data, "qtydata.sl").exists());
        click(R.id.button2);
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows().isEmpty());
        assertEquals("#1--0", text(R.id.textView_cnt));
        assertEquals("", text(R.id.textView_result));
        assertEquals("Recall", text(R.id.button2));
        assertFalse(new File(data, "qtydata.sl").exists());
    }

    @Test
    public void recallBringsBackASavedTransaction() {
        start();
        scan("111", "222");
        click(R.id.button_file);
        click(R.id.button2);
        // An empty answer brings back transaction #1, the one just saved, although the counter had
        // moved on to #2.
        answer("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("#1--2", text(R.id.textView_cnt));
        assertEquals("Sub: $1.75 *Tax: $0.15 Total: $1.90", text(R.id.textView_result));
        assertEquals("Clear", text(R.id.button2));
        ListView list = activity.findViewById(R.id.listView);
        // Recall fills the visible ListView too, not only the list field.
        assertTrue(list.getChildCount() > 0);
        assertEquals("111\nApple\n1  @  $1.50 = $1.50 *", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void recallRefusesAbsentNumbersAndBadInput() {
        start();
        click(R.id.button2);
        answer("7", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Transaction: #7 is not available.", ShadowToast.getTextOfLatestToast());
        // A number that is not available leaves the transaction number at 1.
        assertEquals(1, MainActivity.seqInt);
        click(R.id.button2);
        answer("x", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Careful - User Input Error", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void saveStoresTheListAndAdvancesTheNumber() throws Exception {
        start();
        click(R.id.button_file);
        assertEquals("List is Empty!  Nothing to Save!", ShadowToast.getTextOfLatestToast());
        scan("111", "222");
        click(R.id.button_file);
        assertEquals("File Saved As:  #1", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedRows(1));
        // translast.sl holds one code, quantity, price line per row, ended with CRLF.
        assertEquals("111, 1, 1.5\r\n222, 1, 0.25\r\n", read("translast.sl"));
        // Saving advances the stored number to 2 and empties the list for the next transaction.
        assertEquals("2", read("seqslist.txt").trim());
        assertEquals("#2--0", text(R.id.textView_cnt));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void sequenceWrapsAfter9999() throws Exception {
        // Seeds the stored number at the top of its range before start.
        Files.write(new File(data, "seqslist.txt").toPath(), "9999\r\n".getBytes());
        start();
        scan("111");
        click(R.id.button_file);
        // Saving transaction 9999 wraps the next number back to 1 instead of 10000.
        assertEquals("1", read("seqslist.txt").trim());
        assertEquals("#1--0", text(R.id.textView_cnt));
    }

    @Test
    public void sendStoresTheTransactionAndSharesItsFile() throws Exception {
        start();
        scan("111", "222");
        click(R.id.button1);
        // Send writes the rows to a file named after the transaction number and shares that file's
        // URI.
        assertEquals("111, 1, 1.5\r\n222, 1, 0.25\r\n", read("1.rpr"));
        Intent send = sharedIntent();
        assertEquals(Uri.fromFile(new File(data, "1.rpr")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(2, storedRows(1));
        assertEquals("#2--0", text(R.id.textView_cnt));
        click(R.id.button1);
        assertEquals("List is Empty!  Nothing to Send!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendKeepsOnlyTheLastTransactionsAndNeedsBluetooth() {
        start();
        // Each pass sends one transaction, numbered 1 to 5.
        for (int i = 0; i < 5; i++) {
            scan("111");
            click(R.id.button1);
        }
        // Three are kept (TransferData arg3): sending #5 prunes #1.
        assertFalse(new File(data, "1.rpr").exists());
        assertTrue(new File(data, "2.rpr").exists());
        assertEquals(0, storedRows(1));
        assertEquals(1, storedRows(2));
        // With Bluetooth reported unsupported, a send with rows only shows a toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        scan("111");
        click(R.id.button1);
        assertEquals("Bluetooth is not supported on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printWritesThePrintFileAndSharesIt() throws Exception {
        start();
        clickPrint();
        assertEquals("List is Empty!  Nothing to Print!", ShadowToast.getTextOfLatestToast());
        scan("111");
        clickPrint();
        // Print asks for confirmation first; only the positive answer writes and shares the file.
        answer(null, AlertDialog.BUTTON_POSITIVE);
        // Each row gives code, name, quantity, price and the star; the closing line carries the
        // subtotal 1.5 and tax 0.15.
        assertEquals("111, Apple, 1, 1.5, *\r\nTotal8, Tax, 1.5, 0.15, 1\r\n", read("printb.txt"));
        assertEquals(Uri.fromFile(new File(data, "printb.txt")), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theListSurvivesLeavingAndComingBack() {
        start();
        scan("111", "222");
        // A full teardown, unlike the pause tests, so the rows must come back from saved files.
        controller.pause().stop().destroy();
        MainActivity.seqString = null;
        start();
        assertEquals(2, rows().size());
        assertEquals("#1--2", text(R.id.textView_cnt));
        // The restored result line has no star after the subtotal, unlike the line shown after a
        // live scan.
        assertEquals("Sub: $1.75 Tax: $0.15 Total: $1.90", text(R.id.textView_result));
        assertEquals("Clear", text(R.id.button2));
    }
}
