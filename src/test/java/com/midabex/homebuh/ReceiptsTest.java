/*
 * Exercises the receipt features under Robolectric: a QR code drawn into a PNG and picked from the
 * gallery, a shared JSON receipt file, or a typed manual entry becomes a receipt query answered by
 * a local ReceiptCheckServer holding RECEIPT, shown on ReceiptActivity and saved as expenses, then
 * listed, viewed and deleted. setUp creates a user, a default currency and the account Cash,
 * starts the server and stores its encoded address; tearDown stops it. fromGallery chains
 * pickPicture, a wait for the scanner to finish and the started ReceiptActivity; expenses,
 * remembered and count read the tables back.
 */
package com.midabex.homebuh;

import static com.midabex.homebuh.Screens.idle;
import static com.midabex.homebuh.Screens.insertAccountWithoutNote;
import static com.midabex.homebuh.Screens.insertCurrency;
import static com.midabex.homebuh.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midabex.homebuh.HomeBuhContract.UsersContract;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountDialogFragment;
import app.dialogs.CategorySheet;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderActivity;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptActivity;
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import receiptserver.ReceiptCheckServer;

/** Fiscal receipts: read from a QR code, fetched from the receipt server's stand-in, saved as expenses, listed and viewed. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {
    /** A receipt of 2024-03-01 12:30 UTC, two items, 120.50 in all, as the server holds it. */
    private static final String RECEIPT = "{\"dateTime\":1709296200,\"totalSum\":120.5,\"creditSum\":0,\"provisionSum\":0,"
            + "\"user\":\"Corner shop\",\"userInn\":\"7700000000\",\"fiscalDriveNumber\":\"9999078900004312\","
            + "\"fiscalDocumentNumber\":1234,\"fiscalSign\":987654321,\"operationType\":1,\"retailPlaceAddress\":\"Main st 1\","
            + "\"items\":[{\"name\":\"Milk\",\"price\":80,\"quantity\":1.0,\"sum\":80.0},"
            + "{\"name\":\"Bread\",\"price\":40,\"quantity\":1.0,\"sum\":40.5}]}";
    /**
     * The query text the QR code carries; its fn, i and fp values match the fiscal numbers in
     * RECEIPT, and pickPicture draws it into an image.
     */
    private static final String QR = "t=20240301T1230&s=120.50&fn=9999078900004312&i=1234&fp=987654321&n=1";
    /** A receipt file as the tax service's app shares it (an array of tickets; sums in kopecks). */
    private static final String SHARED_RECEIPT = "[{\"ticket\":{\"document\":{\"receipt\":{\"dateTime\":\"2024-03-01T12:30:00\","
            + "\"totalSum\":12050,\"creditSum\":0,\"provisionSum\":0,\"user\":\"Corner shop\","
            + "\"fiscalDriveNumber\":\"9999078900004312\",\"fiscalDocumentNumber\":1234,\"fiscalSign\":987654321,"
            + "\"operationType\":1,\"items\":[{\"name\":\"Milk\",\"price\":8000,\"quantity\":1.0,\"sum\":8000}]}}}}]";

    private HBApp app;
    private ContentResolver cr;
    /**
     * Started in setUp holding RECEIPT and stopped in tearDown; its requests() list shows whether
     * the app asked it and with which query.
     */
    private ReceiptCheckServer server;

    @Before
    public void setUp() throws Exception {
        app = (HBApp) RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        ContentValues user = new ContentValues();
        user.put("Name", "Ann");
        user.put("PassExists", 0);
        user.put("RemindQuestion", "");
        user.put("RemindAnswer", "");
        // The insert's last path segment is the new user id, which the app then uses as the
        // current user.
        app.setUserId(cr.insert(UsersContract.contentUri, user).getLastPathSegment());
        // The rouble (RUB in the currency list) as the default currency.
        app.setCurrency(String.valueOf(insertCurrency(cr, "R", "Rouble", 1, 1)), "R");
        // The only account at first; the account-picker test adds a second one.
        insertAccountWithoutNote(cr, "Cash");
        // The receipt server's stand-in on this machine; the setting points the app at it.
        server = new ReceiptCheckServer(0).hold(RECEIPT).start();
        // commit writes synchronously, so the address is in the preferences before any activity is
        // built.
        app.getSharedPreferences("Constants", 0).edit().putString("title", encoded(server.url())).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReceiptFromAGalleryImageIsSavedInMultiModeAsTwoExpensesWithTheirCategories() throws Exception {
        // The scanner is premium-only: the test starts behind that gate, on the scanner itself.
        QReaderActivity reader = Robolectric.buildActivity(QReaderActivity.class).setup().get();
        ReceiptActivity receipt = fromGallery(reader, QR);
        assertEquals("Corner shop", receipt.getSupportActionBar().getTitle().toString());
        // Multi mode (the default): each item gets its category in the category sheet.
        itemCategory(receipt, 0, "Dairy");
        itemCategory(receipt, 1, "Bakery");
        save(receipt);
        // Multi mode writes one expense per item in item order, Milk 80 under Dairy and Bread 40.5
        // under Bakery, plus one receipt row and one transaction row per item.
        assertEquals("Dairy 80.0|Bakery 40.5", expenses());
        assertEquals(1, count(HomeBuhContract.QRCodeContract.contentUri));
        assertEquals(2, count(HomeBuhContract.QRCodeTransactionContract.contentUri));
        // remembered sorts by description, so Bread comes before Milk.
        assertEquals("Bread Bakery|Milk Dairy", remembered());
        // The editor of the second item's expense shows the receipt at that item.
        ExpensesEditor editor = Robolectric.buildActivity(ExpensesEditor.class,
                new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(HomeBuhContract.ExpensesContract.contentUri, 2))).setup().get();
        shadowOf(editor).clickMenuItem(2002);
        Intent show = shadowOf(editor).getNextStartedActivity();
        // The started intent carries itemNum 2, the second item of the receipt.
        assertEquals(2, show.getIntExtra("itemNum", 0));
        ViewReceiptActivity shown = Robolectric.buildActivity(ViewReceiptActivity.class, show).setup().get();
        // Lets the receipt load before its fiscal drive number is read from the view.
        idle();
        assertEquals("9999078900004312", ((TextView) shown.findViewById(ResourceIds.receiptFactoryReg)).getText().toString());
    }

    @Test
    public void aReceiptSavedInSingleModeOpensItsViewWhenScannedAgain() throws Exception {
        saveInSingleMode("Groceries");
        assertEquals("Groceries 120.5", expenses());
        // In single mode the retailer name, not the item names, is remembered with the category.
        assertEquals("Corner shop Groceries", remembered());

        QReaderActivity again = Robolectric.buildActivity(QReaderActivity.class).setup().get();
        pickPicture(again, QR);
        // A receipt already stored opens ViewReceiptActivity instead of ReceiptActivity, and the
        // server still has only the first scan's request, so the second scan is answered from the
        // stored receipt.
        waitFor(again::isFinishing);
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(ViewReceiptActivity.class.getName(), view.getComponent().getClassName());
        ViewReceiptActivity shown = Robolectric.buildActivity(ViewReceiptActivity.class, view).setup().get();
        assertEquals("Corner shop", ((TextView) shown.findViewById(ResourceIds.receiptUser)).getText().toString());
        // The view lists both items even though single mode saved them as one expense.
        assertEquals(2, ((RecyclerView) shown.findViewById(ResourceIds.receiptRV)).getAdapter().getItemCount());
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aSharedReceiptFileOpensTheReceiptScreenWithoutAskingTheServer() throws Exception {
        QReaderActivity reader = Robolectric.buildActivity(QReaderActivity.class, share(sharedFile(SHARED_RECEIPT))).setup().get();
        waitFor(reader::isFinishing);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
        // The shared file's date-time string becomes t with seconds (123000) and its 12050 total
        // becomes s=120.50, with fn, i and fp copied.
        assertEquals("t=20240301T123000&s=120.50&fn=9999078900004312&i=1234&fp=987654321&n=1", next.getStringExtra("qrcode"));
        // The receipt arrived with the file, so no query reaches the server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aSharedReceiptStreamThatReportsFewerBytesAvailableThanItHoldsIsReadWhole() throws Exception {
        // A provider's stream (a pipe, say) tells only what it has buffered so far.
        Uri uri = Uri.parse("content://files/receipt.json");
        // available() is capped at 64 bytes while the stream holds the whole JSON; reaching
        // ReceiptActivity shows the scanner read past the first 64 bytes.
        shadowOf(cr).registerInputStream(uri, new ByteArrayInputStream(SHARED_RECEIPT.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int available() {
                return Math.min(super.available(), 64);
            }
        });
        QReaderActivity reader = Robolectric.buildActivity(QReaderActivity.class, share(uri)).setup().get();
        waitFor(reader::isFinishing);
        assertEquals(ReceiptActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSharedFileWithoutAReceiptArrayShowsWrongData() throws Exception {
        // An object with no array and an empty array each count as holding no receipt.
        String[] texts = {"{}", "[]"};
        for (int i = 0; i < texts.length; i++) {
            Robolectric.buildActivity(QReaderActivity.class, share(sharedFile(texts[i]))).setup();
            // The toast count accumulates within the test, so after text i it is i + 1, showing
            // each file adds its own toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Wrong data", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aManualEntryWithoutAnFnIsRefusedWithoutAskingTheServer() {
        QReaderActivity reader = Robolectric.buildActivity(QReaderActivity.class).setup().get();
        // With FN empty the alert shows qr_reader_message, and the server sees no request.
        manualEntry(reader, "120.50", "", "1234", "987654321");
        assertEquals(reader.getString(StringIds.qr_reader_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aManualEntryTheServerDoesNotKnowShowsNotFound() {
        QReaderActivity reader = Robolectric.buildActivity(QReaderActivity.class).setup().get();
        manualEntry(reader, "99.00", "9999078900004312", "777", "987654321");
        // The request and the result arrive asynchronously, so both are waited for together.
        waitFor(() -> !server.requests().isEmpty() && resultView(ResourceIds.receipt_not_found).getVisibility() == View.VISIBLE);
        // The manual fields are assembled into the QR query form: date and time as
        // t=20240301T123000, the typed total 99.00, fn, i=777, fp and n=1 from the default
        // operation type.
        assertEquals("t=20240301T123000&s=99.00&fn=9999078900004312&i=777&fp=987654321&n=1", server.requests().get(0));
        // The progress bar is hidden again, and nothing is stored for an unknown receipt.
        assertEquals(View.GONE, resultView(ResourceIds.qr_pb).getVisibility());
        assertEquals(0, count(HomeBuhContract.QRCodeContract.contentUri));
    }

    @Test
    public void aReceiptSelectedInTheListIsDeleted() throws Exception {
        saveInSingleMode("Groceries");
        ReceiptListActivity list = Robolectric.buildActivity(ReceiptListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(ResourceIds.rvRec);
        // The list fills asynchronously; receiptRows skips the paging footer so only receipts are
        // counted.
        waitFor(() -> receiptRows(rows).size() == 1);
        View row = receiptRows(rows).get(0);
        assertEquals("Corner shop", ((TextView) row.findViewById(R.id.r_user)).getText().toString());
        // A long press selects the receipt; Delete asks, and Yes deletes it.
        row.findViewById(R.id.row).performLongClick();
        idle();
        shadowOf(list).clickMenuItem(ResourceIds.deletebutton);
        idle();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(StringIds.delete_query), shadowOf(ask).getMessage().toString());
        // Confirming removes the receipt and its transaction rows, and the row disappears once the
        // list reloads.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> receiptRows(rows).isEmpty());
        assertEquals(0, count(HomeBuhContract.QRCodeContract.contentUri));
        assertEquals(0, count(HomeBuhContract.QRCodeTransactionContract.contentUri));
    }

    @Test
    public void theAccountPickedOnTheReceiptScreenIsSavedWithTheExpense() throws Exception {
        insertAccountWithoutNote(cr, "Card"); // the newest account is preselected
        ReceiptActivity receipt = fromGallery(Robolectric.buildActivity(QReaderActivity.class).setup().get(), QR);
        receipt.findViewById(R.id.receipt_account).findViewById(R.id.imageArrowAccount).performClick();
        idle();
        AccountDialogFragment picker = (AccountDialogFragment) receipt.getSupportFragmentManager().findFragmentByTag("account_dialog");
        RecyclerView rows = picker.requireView().findViewById(R.id.accountRecyclerView);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // Cash (row 0 adds an account)
        idle();
        itemCategory(receipt, 0, "Dairy");
        itemCategory(receipt, 1, "Bakery");
        save(receipt);
        // Both item expenses carry the picked account, not the preselected newest one.
        try (Cursor c = cr.query(HomeBuhContract.ExpensesContract.contentUri, new String[]{"Account"}, null, null, null)) {
            while (c.moveToNext()) assertEquals("Cash", c.getString(0));
            assertEquals(2, c.getCount());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A receipt from the gallery saved as one expense, in the category typed on the receipt screen. */
    private void saveInSingleMode(String category) throws Exception {
        // After the gallery scan, the switch puts the screen in single mode, where one category
        // field covers the whole receipt.
        ReceiptActivity receipt = fromGallery(Robolectric.buildActivity(QReaderActivity.class).setup().get(), QR);
        receipt.findViewById(R.id.switchKindOfEntry).performClick();
        idle();
        typeCategory(receipt.findViewById(R.id.receipt_category), category);
        save(receipt);
    }

    /**
     * Opens the manual entry sheet, picks 2024-03-01 12:30 in its date and time pickers, types the total, FN, FD and
     * FP (the operation type keeps its default) and submits.
     */
    private static void manualEntry(QReaderActivity reader, String total, String fn, String fd, String fp) {
        // The manual entry button opens the form as a dialog; the form's root is then found
        // through its date field.
        reader.findViewById(ResourceIds.manual_input_button).performClick();
        idle();
        View form = ShadowDialog.getLatestDialog().findViewById(ResourceIds.receipt_date).getRootView();
        form.findViewById(ResourceIds.receipt_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the 2 passed here is the third month.
        date.updateDate(2024, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TextView) form.findViewById(ResourceIds.receipt_card_sum)).setText(total);
        ((TextView) form.findViewById(ResourceIds.receipt_cash_sum)).setText(fn);
        ((TextView) form.findViewById(ResourceIds.receipt_bonus_sum)).setText(fd);
        ((TextView) form.findViewById(ResourceIds.receipt_prepaid_sum)).setText(fp);
        form.findViewById(ResourceIds.receipt_submit_button).performClick();
        idle();
    }

    /** The receipt rows the list shows (the paging footer left out). */
    private static java.util.List<View> receiptRows(RecyclerView rows) {
        // Only children holding an r_user view are kept, which leaves out the footer; only
        // children currently attached to the RecyclerView are seen.
        java.util.List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.r_user) != null) found.add(rows.getChildAt(i));
        }
        return found;
    }

    /** A view of the scanner's result sheet. */
    private static View resultView(int id) {
        // Searches every dialog shown so far and returns the first view with the id; the
        // AssertionError means none contains it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no result sheet");
    }

    /** Picks a picture of the QR code in the gallery; the fetched receipt opens the receipt screen. */
    private ReceiptActivity fromGallery(QReaderActivity reader, String qr) throws Exception {
        pickPicture(reader, qr);
        // The scanner finishes after starting ReceiptActivity, so waiting for that makes the
        // started intent available to read.
        waitFor(reader::isFinishing);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReceiptActivity.class, next).setup().get();
    }

    /** Taps the item's row and types a new category into the sheet that opens. */
    private static void itemCategory(ReceiptActivity receipt, int row, String category) {
        RecyclerView items = receipt.findViewById(R.id.recyclerViewInfo);
        items.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        // The sheet is found by its fragment tag, and confirming it applies the typed category to
        // the tapped item.
        CategorySheet sheet = (CategorySheet) receipt.getSupportFragmentManager().findFragmentByTag("category_dialog");
        typeCategory(sheet.requireView().findViewById(ResourceIds.category_dialog_cl), category);
        sheet.requireView().findViewById(ResourceIds.categoryDialogConfirm).performClick();
        idle();
    }

    private static void typeCategory(View categoryLayout, String category) {
        ((TextView) categoryLayout.findViewById(R.id.cttTitle).findViewById(ResourceIds.keepsoft_autotext)).setText(category);
        idle();
    }

    /** The save button; the screen closes once the expenses are written. */
    private static void save(ReceiptActivity receipt) {
        receipt.findViewById(R.id.howButton).performClick();
        // Callers read the tables right after, which only holds once the screen has finished.
        waitFor(receipt::isFinishing);
    }

    /** The expenses as "category money", in the order saved. */
    private String expenses() {
        StringBuilder sb = new StringBuilder();
        // Sorted by Expenses._id, the insertion order, so multi mode lists items in receipt order.
        try (Cursor c = cr.query(HomeBuhContract.ExpensesContract.contentUri, null, null, null, "Expenses._id")) {
            while (c.moveToNext()) {
                if (sb.length() > 0) sb.append('|');
                sb.append(c.getString(c.getColumnIndexOrThrow("Category")))
                        .append(' ').append(c.getDouble(c.getColumnIndexOrThrow("Money")));
            }
        }
        return sb.toString();
    }

    /** The categories remembered for item names and retailers (QRMatch), as "description category". */
    private String remembered() {
        StringBuilder sb = new StringBuilder();
        // SubCategory holds a category id; each is looked up in the category table, and "?" marks
        // an id with no category row.
        try (Cursor c = cr.query(HomeBuhContract.QRMatchContract.contentUri, new String[]{"Description", "SubCategory"},
                null, null, "Description")) {
            while (c.moveToNext()) {
                if (sb.length() > 0) sb.append('|');
                try (Cursor cat = cr.query(HomeBuhContract.CategoryContract.contentUri, new String[]{"Category"}, "_id = ?",
                        new String[]{c.getString(1)}, null)) {
                    sb.append(c.getString(0)).append(' ').append(cat.moveToFirst() ? cat.getString(0) : "?");
                }
            }
        }
        return sb.toString();
    }

    private int count(Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static void pickPicture(QReaderActivity reader, String qr) throws Exception {
        reader.findViewById(ResourceIds.gallery_button).performClick();
        // The gallery button starts a pick for result that must use ACTION_GET_CONTENT; the result
        // is fed back with the PNG's file URI as data.
        IntentForResult pick = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(reader).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(qrPicture(qr)));
    }

    /** A PNG of the QR code, as a phone camera app would save it. */
    private static Uri qrPicture(String text) throws Exception {
        // A 300 by 300 module matrix; each set module becomes a black pixel and each clear one
        // white, giving a plain RGB image.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("receipt", ".png");
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(img, "png", file);
        return Uri.fromFile(file);
    }

    /** The address in the form ConstantsRepositoryImpl reads it (as constants_title is written). */
    private static String encoded(String url) {
        // Three rounds of Base64 over the UTF-8 bytes, each round encoding the previous round's
        // output.
        String s = url;
        for (int i = 0; i < 3; i++) {
            s = Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
        }
        return s;
    }

    private static Intent share(Uri uri) {
        // An ACTION_SEND of type application/json with the file in EXTRA_STREAM, the form in which
        // QReaderActivity is started with a shared receipt.
        return new Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_STREAM, uri);
    }

    private static Uri sharedFile(String text) throws Exception {
        // Writes the text as UTF-8 to a temp .json file removed on JVM exit and returns its file
        // URI.
        File file = File.createTempFile("receipt", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }
}
