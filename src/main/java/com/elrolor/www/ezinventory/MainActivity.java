/*
 * Builds a priced scan list: each entered barcode is looked up in the read-only remote.db3 under
 * RegitData on external storage. A hit appends one entry at the same index to six parallel lists
 * (display, quantity, price, tax flag, transfer and print lines) and updates transTotal and
 * transTaxable. The lists go to .sl text files on each pause and come back in onCreate. Saving or
 * sending stores the list in sldata.db3 under its transaction number from seqslist.txt, then
 * advances that number; with an empty list, button1_onclick recalls a stored one instead. Sending
 * and printing write a text file and share it through the Bluetooth package.
 */
package com.elrolor.www.ezinventory;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Wraps listItems itself, not a copy, so changes to listItems reach the list view only after
     * notifyDataSetChanged, and listItems must keep pointing at the same object for the whole life
     * of the activity.
     */
    ArrayAdapter<String> adapter;
    ListView listView;
    /**
     * Display entries, each three lines joined by '\n': barcode, description, then "qty  @  price
     * = amount" with " *" when taxed. Index i here matches index i in qtyArray, priceArray,
     * taxArray, transferArray and printArray, so every add, remove and edit has to change all six
     * at the same position.
     */
    ArrayList<String> listItems;
    /**
     * Scratch text shared by the tap, long-press and edit handlers; changeQtyorPrice reuses it
     * both for the kept part of an entry and for the barcode of its transfer line.
     */
    public static String selectedItem;
    /**
     * Hint for the quantity box; the switch sets it to match alwaysOne, and both key listeners put
     * it back after each add.
     */
    public static String sayQty = "Quantity = 1";
    public EditText result;
    /**
     * Fraction applied to transTaxable for the shown tax, read from remote.db3 by
     * getTaxandRetained; e.g. 0.07 on 10.00 taxable shows 0.70. At 0.0 the result line shows a
     * single total instead of subtotal, tax and total.
     */
    public static double taxRate;
    /**
     * How many recent transaction numbers keep their .rpr file and their sldata.db3 rows; 9 when
     * no settings row is found or the folder was just created.
     */
    public static int rprFilesKept;
    /**
     * Running subtotal, the sum of qty × price over all entries, kept by adding and subtracting
     * single lines rather than by summing the lists again, so every change to a quantity or price
     * must also adjust it.
     */
    public double transTotal;
    /**
     * Running sum of taxed lines; every reset sets it back to 0.0001, not 0, and the shown tax is
     * this value times taxRate.
     */
    public double transTaxable = 0.0001;
    /**
     * Index of the entry last tapped or long-pressed; removeItem and changeQtyorPrice act on it.
     * The delete dialog's YES clears the whole list when it is -1 and removes one entry otherwise.
     */
    public int place;
    /**
     * Trimmed barcode from the scan box; addItem reads it.
     */
    public static String barCode;
    /**
     * Quantity text handed to addItem: "1" in always-one mode, else the trimmed quantity box text.
     */
    public static String qtyText;
    /**
     * The activity kept as a Context for dialogs built inside listener classes, where this names
     * the listener instead.
     */
    final Context context = this;
    /**
     * Current transaction number as text, set together with seqInt and shown in the counter label
     * as "#<number>--<entries>"; writeToFile also puts it in the totals and print files.
     */
    public static String seqString;
    public static int seqInt;
    /**
     * True: Enter in the barcode box adds the item at quantity 1. False: focus moves to the
     * quantity box, whose Enter adds it.
     */
    public boolean alwaysOne = true;
    public Switch switch2;
    /**
     * File to share, given relative to the external storage root, e.g. "RegitData/12.rpr";
     * shareInvFile resolves it from there.
     */
    public String invFile;
    public int tellsomething = 0;
    /**
     * Quantity per entry, parallel to listItems.
     */
    ArrayList<Double> qtyArray = new ArrayList<Double>();
    /**
     * Unit price per entry, from remote.db3 or from a price edit.
     */
    ArrayList<Double> priceArray = new ArrayList<Double>();
    /**
     * Whether each entry counts toward transTaxable.
     */
    ArrayList<Boolean> taxArray = new ArrayList<Boolean>();
    /**
     * Transfer lines "barcode, qty, price" in US number format; these are what goes into the .rpr
     * file.
     */
    ArrayList<String> transferArray = new ArrayList<String>();
    /**
     * Print lines "barcode, description, qty, price," plus " *" when taxed; written with a summary
     * line to the print file.
     */
    ArrayList<String> printArray = new ArrayList<String>();


    /**
     * Setup order matters: the sequence file is made before anything reads it, the tax rate is
     * read before readAllArrays shows the restored totals with it, and seqString is tested only
     * after readAllArrays because a restored totals file sets it. createDB then makes sure the
     * Store table exists for later saves and recalls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.displayowide);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Fixed portrait, screen kept on and soft keyboard hidden, so input goes into the focused
        // field without the keyboard covering the list.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //making colorDrawable for Title Bar Color
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#191919"));
        // settting the ColorDrawable
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        final EditText scannedCode = findViewById(R.id.editText_barCode);
        final EditText qtyBox = findViewById(R.id.editText_qty);
        final Button button2 = findViewById(R.id.button2);
        listView = findViewById(R.id.listView);
        listItems = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listItems);
        listView.setAdapter(adapter);
        switch2 = findViewById(R.id.switch2);
        // Shared by every tap on an entry: the tap listener sets title and message each time, and
        // its YES and NO buttons are attached further down in onCreate.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView lineCount = findViewById(R.id.textView_cnt);
        // Shows the storage permission notice; later in onCreate its neutral button is replaced by
        // one that dismisses the dialog.
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

        //hide keyboard and set initial cursor
        qtyBox.setText("");
        scannedCode.setText("");
        // Focus starts in the barcode box, whose key listener below drives each add.
        scannedCode.requestFocus();

        // Only warns: the permission is not requested here, and the file steps that follow run
        // anyway and may fail quietly or with toasts.
        if (!isStoragePermissionGranted()) {
            builder2.setTitle("User Permission Required");
            builder2.setMessage("Your Android Device Requires that you Set this App's Storage Permissions to ON (Application Manager Setting) before any directorys of files can be created.");
            builder2.setCancelable(true);
            builder2.setNeutralButton(
                    "OK",
                    null
            );
            builder2.show();
        }

        //creates sequence file if it does not exist yet
        checkifSequenceFileExists();

        //update and get tax rate and # of rprd files kept
        getTaxandRetained();

        //read the attribute arrays from first time access
        readAllArrays();

        //no saved list was read, so start from the stored sequence number
        if (seqString == null) {
            // seqString is still null only when seqslist.txt already existed
            // (checkifSequenceFileExists sets it only when it creates the file) and no totals file
            // was restored; the stored number is then used without advancing it, and the totals
            // start from their reset values.
            seqInt = getSequenceNum();
            seqString = Integer.toString(seqInt);
            transTotal = 0.0;
            transTaxable = 0.0001;
        }

        // Must run before any save or recall, because those open sldata.db3 read-write or
        // read-only without creating it.
        createDB();

        adapter.notifyDataSetChanged();
        int itemsize = listItems.size();
        // A restored non-empty list switches the button to its Clear label and icon; an empty one
        // keeps what the layout gives it.
        if (itemsize > 0) {
            button2.setText("Clear");
            button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete4, 0, 0);
            button2.setCompoundDrawablePadding(0);
        }
        String strCount = Integer.toString(itemsize);
        // e.g. transaction 12 with 3 restored entries shows "#12--3".
        lineCount.setText("#" + seqString + "--" + strCount);

        //Get from barcode, check if qty to prompt for it
        scannedCode.setOnKeyListener(new View.OnKeyListener() {
            // Acts only on the key-up of Enter; every other key returns false so the box still
            // handles normal typing.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if the event is a key up event on the enter button
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    barCode = scannedCode.getText().toString();
                    barCode = barCode.trim();
                    // Whitespace-only input beeps and leaves focus in the barcode box; nothing is
                    // looked up.
                    if (barCode.equals("")) {
                        scannedCode.setText("");
                        beep();
                        scannedCode.setText("");
                        return false;
                    }
                    // Quantity is fixed at "1" and the item added at once; returning true consumes
                    // the Enter so the box does not handle it as well.
                    if (alwaysOne) {
                        qtyText = "1";
                        //get price, description, add to list and database
                        addItem();

                        String strCount = Integer.toString(listItems.size());
                        lineCount.setText("#" + seqString + "--" + strCount);
                        button2.setText("Clear");
                        button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete4, 0, 0);
                        qtyBox.setText("");
                        qtyBox.setHint(sayQty);
                        scannedCode.setText("");
                        scannedCode.requestFocus();
                        return true;
                    }
                    else {
                        // Keeps the code in the box and moves focus to the quantity box; its
                        // listener checks this box's text to see that a code is waiting and
                        // addItem uses the barCode already stored.
                        scannedCode.setText(barCode);
                        qtyBox.setText("");
                        qtyBox.setHint(sayQty);
                        qtyBox.requestFocus();
                    }

                }
                return false;
            }
        });

        //get from qty box for multiples, add to database
        qtyBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if the event is a key up event on the enter button
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // A quantity is accepted only when a code is waiting, the text parses as a
                    // float, is above zero and has at most six characters; each rejection beeps,
                    // clears the box and returns true.
                    qtyText = qtyBox.getText().toString();
                    qtyText = qtyText.trim();
                    // No code waiting: focus goes back to the barcode box, because barCode is only
                    // set by that box's Enter.
                    if (scannedCode.getText().toString().equals("")) {
                        qtyBox.setText("");
                        beep();
                        scannedCode.requestFocus();
                        return true;
                    }
                    if (qtyText.equals("")) {
                        qtyBox.setText("");
                        beep();
                        qtyBox.requestFocus();
                        return true;
                    }
                    float qtyFloat;
                    try {
                        qtyFloat = Float.parseFloat(qtyText);
                    } catch (Exception e){
                        beep();
                        qtyBox.setText("");
                        qtyBox.requestFocus();
                        return true;
                    }
                    if (qtyFloat <= 0) {
                        beep();
                        qtyBox.setText("");
                        qtyBox.requestFocus();
                        return true;
                    }
                    // Length, not value, is limited: "999999" and "12.345" pass, while "1000000"
                    // is refused.
                    if (qtyText.length() > 6) {
                        //one million is enough on one item
                        beep();
                        qtyBox.setText("");
                        qtyBox.requestFocus();
                        return true;
                    }
                    //get price, description, add to list and database
                    addItem();

                        // The count is read after addItem, so an unknown code leaves it unchanged,
                        // though the button, boxes and focus still reset.
                        String strCount = Integer.toString(listItems.size());
                        lineCount.setText("#" + seqString + "--" + strCount);
                        button2.setText("Clear");
                        button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete4, 0, 0);
                        button2.setCompoundDrawablePadding(0);
                        qtyBox.setText("");
                        qtyBox.setHint(sayQty);
                        scannedCode.setText("");
                        scannedCode.requestFocus();
                        return true;
                    }
                return false;
            }
        });

        // Checked: quantity 1 per scan and the quantity box can't take focus by touch. Unchecked:
        // each code waits for a typed or scanned quantity. The hint follows either way.
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                if(bChecked)
                {
                    alwaysOne = true;
                    sayQty = "Quantity = 1";
                    //hide keyboard
                    qtyBox.setFocusableInTouchMode(false);
                }
                else
                {
                    alwaysOne = false;
                    sayQty = "Enter/Scan Quantity....";
                    qtyBox.setFocusableInTouchMode(true);
                }
                qtyBox.setHint(sayQty);
                //hide keyboard and move to start of next item
                scannedCode.requestFocus();
            }
        });

        // A tap only asks for confirmation; builder's YES handler removes the entry at place.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedItem = listItems.get(position);
                place = position;
                selectedItem = "Do You Want To Remove Item:\n" + selectedItem;

                builder.setTitle("Deleting Item");
                builder.setMessage(selectedItem);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        //long click to change qty or price
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Long press offers a quantity or price edit for the entry at place; an entry
                // whose text contains "N/A" is refused with a toast instead.
                selectedItem = listItems.get(pos);
                place = pos;
                if (listItems.get(pos).indexOf("N/A") != -1) {
                    beep();
                    Toast.makeText(getApplicationContext(), "Cannot change item that is not in the database.", Toast.LENGTH_LONG).show();
                    return true;
                }
                new AlertDialog.Builder(context).setTitle("Change Quantity or Price?").setMessage(selectedItem).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Quantity", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 0 edits the quantity and 1 the price; changeQtyorPrice branches
                                // on this value.
                                changeQtyorPrice(0);
                            }
                        })

                        .setNegativeButton("Price", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                changeQtyorPrice(1);
                            }
                        })
                        .setNeutralButton("Cancel",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
                return true;
            }});

        //deletes single item from auto delete alert
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the tapped entry, refreshes the counter, and sets the button to Recall
                // once the list is empty or to Clear otherwise.
                if (place != -1) {
                    scannedCode.setText("");
                    removeItem();
                    int itemsize = listItems.size();
                    String strCount = Integer.toString(itemsize);
                    lineCount.setText("#" + seqString + "--" + strCount);
                    if (listItems.size() == 0) {
                        button2.setText("Recall");
                        button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.r76, 0, 0);
                        button2.setCompoundDrawablePadding(0);
                    } else {
                        button2.setText("Clear");
                        button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete4, 0, 0);
                        button2.setCompoundDrawablePadding(0);
                    }
                    Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    listItems.clear();
                    adapter.notifyDataSetChanged();
                    lineCount.setText("");
                    dialog.dismiss();
                    button2.setText("Recall");
                    button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.r76, 0, 0);
                    button2.setCompoundDrawablePadding(0);
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //to catch error messages
        builder2.setNeutralButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });



    }

    /**
     * An empty list deletes the data files, so a list emptied row by row stays empty at a fresh
     * start.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //save arrays for later
        if (listItems.size() > 0) {
            // Runs on each pause, so the .sl files match the list as it stood then, and onCreate's
            // readAllArrays reads them back on the next start.
            saveAllArrays();
        } else {
            deleteAllArrayFiles();
        }
    }

    /**
     * Prompts for a new quantity (pORq 0) or price (pORq 1) for the entry at place. On OK it
     * rewrites that entry in listItems, printArray and transferArray and in its qty or price list,
     * then shows fresh totals. Empty, unparsable, negative or over-six-character input beeps,
     * closes the dialog and changes nothing; zero passes.
     */
    public void changeQtyorPrice(final int pORq) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.prompts, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        // set prompts.xml to alertDialog builder
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView
                .findViewById(R.id.editTextDialogUserInput);
        TextView mytext = promptsView
                .findViewById(R.id.textView1);
        // The prompts layout's own texts serve the quantity case; only the price case changes hint
        // and label.
        if (pORq == 1) {
            userInput.setHint("  Enter Price....");
            mytext.setText("Enter New Price:");
        }

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String mystr = userInput.getText().toString();
                                mystr = mystr.trim();
                                if ((mystr.equals(""))) {
                                    beep();
                                    dialog.cancel();
                                    Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                double newValue;
                                try {
                                    newValue = Double.parseDouble(mystr);
                                } catch (Exception e1){
                                    beep();
                                    dialog.cancel();
                                    Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Unlike the quantity box, zero passes here; only negatives are
                                // refused.
                                if (newValue < 0) {
                                    beep();
                                    dialog.cancel();
                                    Toast.makeText(getApplicationContext(), "No Negative Numbers", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (mystr.length() > 6) {
                                    beep();
                                    dialog.cancel();
                                    Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                //step 1 subtract from transTotal then add below calculations and then total will be correct
                                transTotal = transTotal - qtyArray.get(place) * priceArray.get(place);
                                // The old line has just come off transTotal and comes off
                                // transTaxable here when taxed; the new one is added below. E.g. 2
                                // @ 3.00 in a total of 10.00 leaves 4.00, and a new quantity of 5
                                // makes 4.00 + 15.00 = 19.00.
                                if (taxArray.get(place)) {
                                    transTaxable = transTaxable - qtyArray.get(place) * priceArray.get(place);
                                }


                                //put new info into qtyArray and get all info ready to re-do lines
                                String taxIndicator = "";
                                // Both start as the typed value; the branch below replaces the one
                                // not being edited with its stored value.
                                double newqty = Double.parseDouble(mystr);
                                double newPrice = Double.parseDouble(mystr);
                                if (pORq == 0) {
                                    qtyArray.set(place, newqty);
                                    newPrice = priceArray.get(place);
                                    transTotal = transTotal + priceArray.get(place) * newqty;
                                    if (taxArray.get(place)) {
                                        transTaxable = transTaxable + priceArray.get(place) * newqty;
                                        // taxIndicator comes from taxArray in either branch, so
                                        // the rebuilt lines keep " *" for taxed entries.
                                        taxIndicator = " *";
                                    }
                                } else {
                                    priceArray.set(place, newPrice);
                                    newqty = qtyArray.get(place);
                                    transTotal = transTotal + qtyArray.get(place) * newPrice;
                                    if (taxArray.get(place)) {
                                        transTaxable = transTaxable + qtyArray.get(place) * newPrice;
                                        taxIndicator = " *";
                                    }
                                }
                                String myPrice = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(newPrice);
                                String myQty = NumberFormat.getNumberInstance(Locale.getDefault()).format(newqty);
                                double lineTotal = newPrice * newqty;
                                String amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(lineTotal);


                                //start to insert into array and database with the new info
                                selectedItem = listItems.get(place);
                                // Keeps everything up to and including the last newline, that is
                                // the barcode and description lines, and swaps in a new third
                                // line: "123\nWidget\n2  @  $3.00 = $6.00" becomes "123\nWidget\n5
                                // @  $3.00 = $15.00" in a US locale.
                                int i = selectedItem.lastIndexOf('\n');
                                selectedItem = selectedItem.substring(0, i + 1);
                                listItems.set(place, (selectedItem + myQty + "  @  " + myPrice + " = " + amountStr + taxIndicator));

                                //add print info to printArray - same as above for now
                                myQty = NumberFormat.getNumberInstance(Locale.US).format(newqty);
                                // US-format numbers for the file lines, so the decimal mark is '.'
                                // whatever the device locale; e.g. 2.5 stays "2.5" and 3.0 becomes
                                // "3".
                                myPrice = NumberFormat.getNumberInstance(Locale.US).format(newPrice);
                                String tempStr = selectedItem;
                                // Turns the kept "123\nWidget\n" into "123, Widget", matching the
                                // barcode and description part of the print line addItem built.
                                tempStr = tempStr.replaceFirst("\n", ", ");
                                tempStr = tempStr.replaceFirst("\n", "");
                                printArray.set(place, (tempStr + ", " + myQty + ", " + myPrice + "," + taxIndicator));

                                selectedItem = transferArray.get(place);
                                // The transfer line keeps its barcode, the text before the first
                                // comma, and gets the new qty and price: "123, 2, 3" becomes "123,
                                // 5, 3".
                                i = selectedItem.indexOf(',');
                                selectedItem = selectedItem.substring(0, i);
                                transferArray.set(place, (selectedItem + ", " + myQty + ", " + myPrice));

                                adapter.notifyDataSetChanged();
                                // Same result line as addItem and removeItem: one total when
                                // taxRate is 0, otherwise subtotal, tax and total.
                                amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal);
                                double taxResult = transTaxable * taxRate;
                                String taxStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(taxResult);
                                String totalStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal + taxResult);
                                if (taxRate == 0.0) {
                                    ((TextView) findViewById(R.id.textView_result)).setText("Total:  " + totalStr);
                                } else {
                                    ((TextView) findViewById(R.id.textView_result)).setText("Sub: " + amountStr+ " *Tax: " + taxStr + " Total: " + totalStr);
                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Asks for a transaction number to load from sldata.db3. It is called from button1_onclick
     * only when the list is empty, since getAllArraysDB appends to the lists. On success the
     * totals come from the stored rows and the button switches to Clear; on failure the number is
     * set back from seqslist.txt.
     */
    public void inputPastSequenceNum() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.prompts, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        // set prompts.xml to alertDialog builder
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView
                .findViewById(R.id.editTextDialogUserInput);
        TextView mytext = promptsView
                .findViewById(R.id.textView1);
        // Hint and label both offer seqInt - 1, e.g. 11 when the current number is 12.
        userInput.setHint(Integer.toString(seqInt-1));
            mytext.setText("Press 'OK' to Recall the Previous List (#" + (seqInt-1) + ") or Enter the Transaction Number for another:");

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String mystr = userInput.getText().toString();
                                mystr = mystr.trim();
                                int myint = 0;
                                if ((mystr.equals(""))) {
                                    //user wants previous
                                    myint = seqInt - 1;
                                    // Blank input takes the previous number with no further
                                    // checks, e.g. 11 when seqInt is 12.
                                    mystr = Integer.toString(myint);
                                }
                                else {
                                    try {
                                        myint = Integer.parseInt(mystr);
                                    } catch (Exception e1) {
                                        beep();
                                        dialog.cancel();
                                        Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (myint < 0) {
                                        beep();
                                        dialog.cancel();
                                        Toast.makeText(getApplicationContext(), "No Negative Numbers", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Same six-character limit as elsewhere, so at most 999999.
                                    if (mystr.length() > 6) {
                                        beep();
                                        dialog.cancel();
                                        Toast.makeText(getApplicationContext(), "Careful - User Input Error", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                }
                                // Set before the load because getAllArraysDB writes seqString into
                                // the counter label. After a recall seqInt no longer matches
                                // seqslist.txt, which manageSequenceNum later relies on to avoid
                                // advancing the number.
                                seqString = mystr;
                                seqInt = myint;
                                boolean answer = getAllArraysDB(myint);
                                if (!answer) {
                                    beep();
                                    dialog.cancel();
                                    Toast.makeText(getApplicationContext(), "Transaction: #" + seqString + " is not available.", Toast.LENGTH_LONG).show();
                                    // A failed load puts back the number stored in seqslist.txt.
                                    seqInt = getSequenceNum();
                                    seqString = Integer.toString(seqInt);
                                }
                                else {
                                    ((Button) findViewById(R.id.button2)).setText("Clear");
                                    ((Button) findViewById(R.id.button2)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete4, 0, 0);
                                    ((Button) findViewById(R.id.button2)).setCompoundDrawablePadding(0);
                                    String amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal);
                                    double taxResult = transTaxable * taxRate;
                                    String taxStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(taxResult);
                                    String totalStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal + taxResult);
                                    if (taxRate == 0.0) {
                                        ((TextView) findViewById(R.id.textView_result)).setText("Total:  " + totalStr);
                                    } else {
                                        ((TextView) findViewById(R.id.textView_result)).setText("Sub: " + amountStr + " *Tax: " + taxStr + " Total: " + totalStr);
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Overwrites RegitData/<fileName> with one kind of data chosen by which: 1 quantities, 2
     * prices, 3 tax flags, 4 transfer lines, 5 display entries, 6 totals and number, 7 print lines
     * plus a summary line. Each value goes on its own line ended by "\r\n", in list order. If the
     * folder is missing it is created first; when that fails a toast shows and nothing is written.
     * An IOException shows a toast.
     */
    public void writeToFile(String fileName, int which) {

        try {
            // Create new file
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/");
            if (!dir.exists()) {
                boolean didit = dir.mkdirs();
                if (!didit) {
                    //user needs to make sure permissions are setup correly
                    Toast.makeText(this, "Cannot write to External Storage.", Toast.LENGTH_LONG).show();
                } else {
                    File myFile = new File(dir, fileName);
                    if (!myFile.exists()) {
                        myFile.createNewFile();
                    }
                    // FileWriter without append replaces any earlier content of the file.
                    FileWriter writer = new FileWriter(myFile);
                    if (which == 1) {
                        for (double x : qtyArray) {
                            // A double concatenates in Double.toString form, e.g. 2 becomes "2.0",
                            // which readFile reads back with parseDouble.
                            writer.write(x + "\r\n");
                        }
                    }
                    if (which == 2) {
                        for (double x : priceArray) {
                            writer.write(x + "\r\n");
                        }
                    }
                    if (which == 3) {
                        for (boolean x : taxArray) {
                            writer.write(x + "\r\n");
                        }
                    }
                    if (which == 4) {
                        for (String x : transferArray) {
                            writer.write(x + "\r\n");
                        }
                    }
                    if (which == 5) {
                        for (String x : listItems) {
                            // "---" stands in for each newline so a three-line entry fits on one
                            // file line; readFile turns it back.
                            x = x.replace("\n", "---");
                            writer.write(x + "\r\n");
                        }
                    }
                    if (which == 6) {
                        // Three lines in the order readFile case 6 reads them: transTotal,
                        // transTaxable, seqString.
                        String str = Double.toString(transTotal);
                        writer.write(str + "\r\n");
                        str = Double.toString(transTaxable);
                        writer.write(str + "\r\n");
                        writer.write(seqString + "\r\n");
                    }
                    if (which == 7) {
                        double taxResult = transTaxable * taxRate;
                        // Summary line "Total8, Tax, <subtotal>, <tax>, <number>", e.g. "Total8,
                        // Tax, 19, 1.33, 12". readFile case 7 skips lines starting with "Total8",
                        // so restoring print lines does not bring it back as an entry.
                        String mytax = NumberFormat.getNumberInstance(Locale.US).format(taxResult);
                        String mytotal = NumberFormat.getNumberInstance(Locale.US).format(transTotal);
                        for (String x : printArray) {
                            writer.write(x + "\r\n");
                        }
                        writer.write("Total8, Tax, " + mytotal + ", " + mytax + ", " + seqString +"\r\n");
                    }
                    writer.flush();
                    writer.close();
                }
            } else {
                // Folder already present: the same writes as above, without the mkdirs step.
                File myFile = new File(dir, fileName);
                if (!myFile.exists()) {
                    myFile.createNewFile();
                }
                FileWriter writer = new FileWriter(myFile);
                if (which == 1) {
                    for (double x : qtyArray) {
                        writer.write(x + "\r\n");
                    }
                }
                if (which == 2) {
                    for (double x: priceArray) {
                        writer.write(x + "\r\n");
                    }
                }
                if (which == 3) {
                    for (boolean x: taxArray) {
                        writer.write(x + "\r\n");
                    }
                }
                if (which == 4) {
                    for (String x: transferArray) {
                        writer.write(x + "\r\n");
                    }
                }
                if (which == 5) {
                    for (String x: listItems) {
                        x = x.replace("\n", "---");
                        writer.write(x + "\r\n");
                    }
                }
                if (which == 6) {
                    String str = Double.toString(transTotal);
                    writer.write(str + "\r\n");
                    str = Double.toString(transTaxable);
                    writer.write(str + "\r\n");
                    writer.write(seqString + "\r\n");
                }
                if (which == 7) {
                    double taxResult = transTaxable * taxRate;
                    String mytax = NumberFormat.getNumberInstance(Locale.US).format(taxResult);
                    String mytotal = NumberFormat.getNumberInstance(Locale.US).format(transTotal);
                    for (String x : printArray) {
                        writer.write(x + "\r\n");
                    }
                    writer.write("Total8, Tax, " + mytotal + ", " + mytax + ", " + seqString + "\r\n");
                }
                writer.flush();
                writer.close();
            }
        } catch(IOException e) {
            Toast.makeText(getApplicationContext(), e.toString() + "regit-1", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Looks up productName case-insensitively in the Items table of remote.db3 and returns the
     * first matching row's arg1 to arg4. When no row matches, [0] is "NoRecord"; when the database
     * can't be opened or queried, [0] is "NoDB"; the other three are "" in both cases. addItem
     * uses [1] as description, [2] as price and [3] as tax flag.
     */
    public String[] getDB(String productName) {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/remote.db3";
        String[] ret = new String[4];


        try {
            try {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

                // The code is bound as a parameter, and COLLATE NOCASE lets "abc123" match a
                // stored "ABC123".
                String query = "Select arg1, arg2, arg3, arg4 FROM Items WHERE arg1 = ? COLLATE NOCASE;";
                Cursor cursor = db.rawQuery(query, new String[]{productName});

                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    ret[0] = cursor.getString(0);
                    ret[1] = cursor.getString(1);
                    ret[2] = cursor.getString(2);
                    ret[3] = cursor.getString(3);
                    cursor.close();
                } else {
                    ret[0] = "NoRecord";
                    ret[1] = "";
                    ret[2] = "";
                    ret[3] = "";
                    cursor.close();
                }
                db.close();

            } catch (SQLiteException ex) {
                Toast.makeText(getApplicationContext(), "Cannot find Database", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "Remote.db3 Database is Missing", Toast.LENGTH_LONG).show();
                ret[0] = "NoDB";
                ret[1] = "";
                ret[2] = "";
                ret[3] = "";
            }
        } finally {
            // Returning from finally means the array is returned on every path, including after
            // the catch above.
            return ret;
        }

    }

    /**
     * Reads settings from the Items row whose arg1 is "TransferData": arg2 gives taxRate and arg3
     * rprFilesKept. With no such row a toast shows and they become 0 and 9. If the database can't
     * be opened only toasts appear, and both keep what they held, e.g. the defaults firstTimeStart
     * sets when it has just made the folder.
     */
    public void getTaxandRetained() {
        // Called first so a missing RegitData folder is created and its defaults set before the
        // database is tried.
        firstTimeStart();
        String productName = "TransferData";

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/remote.db3";
        String[] ret = new String[4];


        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

            String query = "Select arg1, arg2, arg3, arg4 FROM Items WHERE arg1 = \"" + productName + "\"";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                ret[0] = cursor.getString(0);
                ret[1] = cursor.getString(1);
                ret[2] = cursor.getString(2);
                ret[3] = cursor.getString(3);
                cursor.close();
                db.close();
                taxRate = Double.parseDouble(ret[1]);
                rprFilesKept = Integer.parseInt(ret[2]);
            } else {
                Toast.makeText(getApplicationContext(), "Tax Rate Unavailable", Toast.LENGTH_LONG).show();
                taxRate = 0;
                rprFilesKept = 9;
                cursor.close();
                db.close();
            }

        } catch (SQLiteException ex) {
            Toast.makeText(getApplicationContext(), "Cannot find Database", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "Remote.db3 Database is Missing", Toast.LENGTH_LONG).show();
            ret[0] = "NoDB";
            ret[1] = "";
            ret[2] = "";
            ret[3] = "";
        }
    }

    public void readFile(String fileName, int whichone) {
        // Every call first empties listItems, whatever whichone is, so readAllArrays and
        // readLastArrays read the display file (5) last or it would be wiped by the next read.
        if (listItems.size() > 0) {
            listItems.clear();
            adapter.notifyDataSetChanged();
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/";
        File myFile = new File(path, fileName);
        if (myFile.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(new File(path + fileName));
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                if (whichone == 1) {
                    while ((line = bufferedReader.readLine()) != null) {
                        // The other lists are appended to, not cleared, so callers start from
                        // empty lists or the entries would double.
                        qtyArray.add(Double.parseDouble(line));
                    }
                }
                if (whichone == 2) {
                    while ((line = bufferedReader.readLine()) != null) {
                        priceArray.add(Double.parseDouble(line));
                    }
                }
                if (whichone == 3) {
                    while ((line = bufferedReader.readLine()) != null) {
                        taxArray.add(Boolean.parseBoolean(line));
                    }
                }
                if (whichone == 4) {
                    while ((line = bufferedReader.readLine()) != null) {
                        transferArray.add(line);
                    }
                }
                if (whichone == 5) {
                    while ((line = bufferedReader.readLine()) != null) {
                        line = line.replace("---", "\n");
                        listItems.add(line);
                    }
                }
                if (whichone == 6) {
                    // Reads exactly three lines in writeToFile's order; a missing line gives null
                    // and parseDouble throws, which the callers' catch turns into a full reset of
                    // lists and totals.
                    for (int i = 0; i < 3; i++) {
                        if (i == 0) {
                            transTotal = Double.parseDouble(bufferedReader.readLine());
                        } else if (i == 1) {
                            transTaxable = Double.parseDouble(bufferedReader.readLine());
                        }
                        else{
                            // Restoring the totals file also restores the transaction number the
                            // unfinished list had.
                            line = bufferedReader.readLine();
                            seqString = line;
                            seqInt = Integer.parseInt(line);
                        }
                    }
                }
                if (whichone == 7) {
                    while ((line = bufferedReader.readLine()) != null) {
                        // Skips the "Total8" summary writeToFile appends, so only entry lines come
                        // back.
                        if ((line.substring(0, 6)).equals("Total8")) {
                        } else {
                            printArray.add(line);
                        }
                    }
                }
                fileInputStream.close();
                bufferedReader.close();
            } catch (IOException e) {
                return;
            }
        }   else {
            return;
        }
    }

    /**
     * Only checks WRITE_EXTERNAL_STORAGE; nothing here requests it. From API 23 it is a runtime
     * permission; below that it is granted at install.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    //button two functions
    public void button1_onclick(View view) {
        // Non-empty list: after confirmation the list is dropped without saving and a new one
        // starts under the stored number. Empty list: the recall prompt opens instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (listItems.size() > 0) {
            builder.setTitle("Are You Sure?");
            builder.setMessage("(Hint:  To clear a single item, tap that item in the list.)" + "\n" + " " + "\n" +"Do you want to clear the entire list? ");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Re-reads seqslist.txt without advancing, so a recalled past number reverts
                    // to the current one before the counter shows it.
                    getNextSequence(0);
                    ((TextView)findViewById(R.id.textView_cnt)).setText("#" + seqString + "--0");
                    clearEmAll();
                    ((EditText)findViewById(R.id.editText_barCode)).setText("");
                    ((EditText)findViewById(R.id.editText_qty)).setText("");
                    findViewById(R.id.editText_barCode).requestFocus();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            //prompt for a past sequence number to recall
            inputPastSequenceNum();
            ((EditText)findViewById(R.id.editText_barCode)).setText("");
            ((EditText)findViewById(R.id.editText_qty)).setText("");
            findViewById(R.id.editText_barCode).requestFocus();
        }
    }

    /**
     * Sends the list: its Store rows are replaced, a copy goes to the *last.sl files, the transfer
     * lines go to <number>.rpr, old .rpr files are pruned, the number advances, the list is
     * cleared and the .rpr file is shared. An empty list only gets a toast.
     */
    public void button2_onclick(View view) {

        if (listItems.size() == 0) {
            //List is Empty!  Nothing to Send!
            Toast.makeText(getApplicationContext(), "List is Empty!  Nothing to Send!", Toast.LENGTH_LONG).show();
        } else {
            // Old rows for this number go first, since writeDB only ever adds rows; a recalled
            // transaction saved again with fewer entries would otherwise keep its old extra
            // positions.
            deleteFromDB(seqInt);
            writeDB(seqInt);
            saveLastArrays();
            // Uses seqString before manageSequenceNum changes it, so the file is named after the
            // transaction being sent, e.g. "12.rpr".
            writeToFile(seqString + ".rpr", 4);
            invFile = "RegitData/" + seqString + ".rpr";
            // Pruning measures from the number before it advances.
            deleteOldRprFiles();
            manageSequenceNum();
            clearEmAll();
            ((TextView)findViewById(R.id.textView_cnt)).setText("#" + seqString + "--0");
            //send via bluetooth
            sendViaBluetooth();

        }
    }

    /**
     * Same storing steps as sending, without the .rpr file and without sharing.
     */
    public void button_file_onclick(View view) {
        if (listItems.size() == 0) {
            //List is Empty!  Nothing to Save!
            Toast.makeText(getApplicationContext(), "List is Empty!  Nothing to Save!", Toast.LENGTH_LONG).show();
        }
        else {
            deleteFromDB(seqInt);
            writeDB(seqInt);
            saveLastArrays();
            // Kept because manageSequenceNum replaces seqString before the toasts run.
            String saveSeqforToast = seqString;
            manageSequenceNum();
            clearEmAll();
            ((EditText)findViewById(R.id.editText_barCode)).setText("");
            ((EditText)findViewById(R.id.editText_qty)).setText("");
            findViewById(R.id.editText_barCode).requestFocus();
            ((TextView)findViewById(R.id.textView_cnt)).setText("#" + seqString + "--0");
            Toast.makeText(getApplicationContext(), "File Saved As:  #" + saveSeqforToast, Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "File Saved As:  #" + saveSeqforToast, Toast.LENGTH_LONG).show();
        }

    }

    public void button_print_onclick(View view) {
        if (listItems.size() == 0) {
            //List is Empty!  Nothing to Print!
            Toast.makeText(getApplicationContext(), "List is Empty!  Nothing to Print!", Toast.LENGTH_LONG).show();
        } else {
            // On Yes the print lines and summary go to printb.txt in RegitData and that file is
            // shared.
            new AlertDialog.Builder(context).setTitle("Print Scan List?").setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            invFile = "printb.txt";
                            sendPrintInfo();
                            return;
                        }
                    })
                    .setNeutralButton("Cancel",  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * writeToFile adds the RegitData folder itself, so the prefix is added only afterwards;
     * shareInvFile resolves invFile from the external storage root.
     */
    public void sendPrintInfo() {
        writeToFile(invFile, 7);
        invFile = "RegitData/" + invFile;
        //send via bluetooth
        sendViaBluetooth();
    }

    /**
     * Starts an empty list: totals back to their reset values, all six lists emptied, the .sl
     * files deleted so a restart can't bring the old list back, result text cleared and the button
     * set to Recall. The transaction number is left to the caller.
     */
    public void clearEmAll() {

        transTaxable = 0.0001;
        transTotal = 0;
        ((TextView)findViewById(R.id.textView_result)).setText("");
        qtyArray.clear();
        priceArray.clear();
        transferArray.clear();
        taxArray.clear();
        listItems.clear();
        printArray.clear();
        adapter.notifyDataSetChanged();
        deleteAllArrayFiles();


        ((Button)findViewById(R.id.button2)).setText("Recall");
        ((Button)findViewById(R.id.button2)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.r76, 0, 0);
        ((Button)findViewById(R.id.button2)).setCompoundDrawablePadding(0);

    }

    /**
     * Plays an 800 ms tone on the alarm stream, using a new ToneGenerator for every call that is
     * released once the tone has ended.
     */
    public void beep() {
        final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 250);
        toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 800);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toneG.release();
            }
        }, 1000);

    }

    /**
     * Parses strArg as a float, giving 0 with a beep when it isn't a number or has more than seven
     * characters; e.g. "2.5" gives 2.5, "abc" gives 0 and "12345678" gives 0. A negative number
     * passes unchanged.
     */
    public float testQty(String strArg) {
        float qtyFloat;
        try {
            qtyFloat = Float.parseFloat(strArg);
        } catch (Exception e){
            beep();
            qtyFloat = 0;
        }
        if (strArg.length() > 7) {
            //one million is enough on one item
            beep();
            qtyFloat = 0;
        }
        return qtyFloat;
    }

    /**
     * Flips alwaysOne alone; the switch, the quantity hint and the box's focus setting stay as
     * they are.
     */
    public void switchAlwaysOne() {
        if (alwaysOne)
            alwaysOne = false;
        else
            alwaysOne = true;

    }

    /**
     * Deletes the seven working .sl files that saveAllArrays writes; the *last.sl copies stay.
     * File.delete on a missing file returns false instead of throwing, so a partial set is
     * handled.
     */
    public void deleteAllArrayFiles() {

        try {
            new File(Environment.getExternalStorageDirectory() + "/RegitData/qtydata.sl").delete();
            new File(Environment.getExternalStorageDirectory() + "/RegitData/pricedata.sl").delete();
            new File(Environment.getExternalStorageDirectory() + "/RegitData/transdata.sl").delete();
            new File(Environment.getExternalStorageDirectory() + "/RegitData/taxdata.sl").delete();
            new File(Environment.getExternalStorageDirectory() + "/RegitData/showdata.sl").delete();
            new File(Environment.getExternalStorageDirectory() + "/RegitData/totalsdata.sl").delete();
            new File(Environment.getExternalStorageDirectory() + "/RegitData/printdata.sl").delete();

        } catch(Exception e) {
            return;
        }
    }

    /**
     * Only checks that a Bluetooth adapter exists, on or off, before sharing invFile.
     */
    public void sendViaBluetooth() {

        // This will get the adapter even if the Bluetooth is turned off.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter==null){
            // Device does not support Bluetooth
            Toast.makeText(this, "Bluetooth is not supported on this device.", Toast.LENGTH_LONG).show();
        } else {
            shareInvFile();
        }
    }

    protected void shareInvFile() {
        // Create the Intent for our newly forming activity
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        File file = new File(Environment.getExternalStorageDirectory(), invFile);
        // Add the URI to the Intent.
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.android.bluetooth");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(sharingIntent, "Share file"));
    }

    public void removeItem() {
        // Removing from listItems first doesn't disturb the totals below, since the other lists
        // still hold the removed line at place until they are shortened.
        listItems.remove(place);
        //subtract this line from transTotal and, if taxed, from transTaxable
        transTotal = transTotal - (qtyArray.get(place) * priceArray.get(place));
        // The line has just come off transTotal, e.g. 2 @ 3.00 from 19.00 leaves 13.00; a taxed
        // line comes off transTaxable too.
        if (taxArray.get(place))
            transTaxable = transTaxable - (qtyArray.get(place) * priceArray.get(place));
        qtyArray.remove(place);
        priceArray.remove(place);
        taxArray.remove(place);
        transferArray.remove(place);
        printArray.remove(place);
        adapter.notifyDataSetChanged();
        // e.g. taxRate 0.07 with all 13.00 taxed shows "Sub: $13.00 *Tax: $0.91 Total: $13.91" in
        // a US locale.
        String amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal);
        double taxResult = transTaxable * taxRate;
        String taxStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(taxResult);
        String totalStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal + taxResult);
        if (taxRate == 0.0) {
            ((TextView)findViewById(R.id.textView_result)).setText("Total:  " + totalStr);
        }
        else{
            ((TextView)findViewById(R.id.textView_result)).setText("Sub: " + amountStr+ " *Tax: " + taxStr + " Total: " + totalStr);
        }
    }

    /**
     * Looks up barCode in remote.db3. If it is found, one entry is appended at the same index to
     * every parallel list and the totals are refreshed. qtyText must hold the quantity text
     * before the call, and it is overwritten with its display form. An unknown code shows a dialog
     * and a missing database shows a toast; nothing is added in either case.
     */
    public void addItem(){
        // The current size is the insert index, so each add goes to the end of all six lists at
        // the same position.
        int itemsize = listItems.size();
        try {
            String[] inFromDB = getDB(barCode);
            if (inFromDB[0].equals("NoRecord")) {
                beep();
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setTitle(barCode + " is not a record in the DB").setMessage("HINT:  Set up a miscellaneous product if you want to add nonDataBase items onto the Scan List (see Scan List Manual).").setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            } else if (inFromDB[0].equals("NoDB")) {
                Toast.makeText(getApplicationContext(), "DataBase Error -- May Not Exist.", Toast.LENGTH_LONG).show();
            } else {
                //get price, description, add to database and display
                double newqty = Double.parseDouble(qtyText);
                // Price comes from arg3 ([2]) as text, e.g. "1.5"; it must be parsed before the
                // next lines replace [2] with display text.
                double newPrice = Double.parseDouble(inFromDB[2]);
                //save in array for positing
                qtyArray.add(itemsize, newqty);
                priceArray.add(itemsize, newPrice);
                inFromDB[2] = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(newPrice);
                qtyText = NumberFormat.getNumberInstance(Locale.getDefault()).format(newqty);
                //save in transfer array
                String myQty = NumberFormat.getNumberInstance(Locale.US).format(newqty);
                String myPrice = NumberFormat.getNumberInstance(Locale.US).format(newPrice);
                // e.g. "123, 2, 1.5" for code 123, quantity 2 at 1.50.
                transferArray.add(itemsize, (barCode + ", " + myQty + ", " + myPrice));
                double lineTotal = newPrice * newqty;
                String amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(lineTotal);
                transTotal = transTotal + lineTotal;
                // " *" marks a taxed line in both print and display entries: print "123, Widget,
                // 2, 1.5, *" and display "123\nWidget\n2  @  $1.50 = $3.00 *" in a US locale;
                // untaxed lines end in "," and "$3.00".
                String taxString = "";
                // Only "0" in arg4 means untaxed; any other value makes the line taxed and adds it
                // to transTaxable.
                if (inFromDB[3].equals("0")) {
                    taxArray.add(itemsize, false);
                } else {
                    taxArray.add(itemsize, true);
                    transTaxable = transTaxable + (lineTotal);
                    taxString = " *";
                }
                //add print info to printArray
                printArray.add(itemsize, (barCode + ", " + inFromDB[1] + ", " + myQty + ", " + myPrice + "," + taxString));

                listItems.add(itemsize, (barCode + "\n" + inFromDB[1] + "\n" + qtyText + "  @  " + inFromDB[2] + " = " + amountStr + taxString));
                adapter.notifyDataSetChanged();
                amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal);
                double taxResult = transTaxable * taxRate;
                String taxStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(taxResult);
                String totalStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal + taxResult);
                if (taxRate == 0.0) {
                    ((TextView) findViewById(R.id.textView_result)).setText("Total:  " + totalStr);
                } else {
                    ((TextView) findViewById(R.id.textView_result)).setText("Sub: " + amountStr + " *Tax: " + taxStr + " Total: " + totalStr);
                }
            }

        } catch (SQLiteException ex) {
            Toast.makeText(getApplicationContext(), "DataBase Error at addItems", Toast.LENGTH_LONG).show();


        } //end try catches db
        return;
    }

    /**
     * Writes the working copy of every list and the totals to the *data.sl files; an empty list
     * writes nothing, and onPause deletes the files instead.
     */
    public void saveAllArrays() {

        if (listItems.size() > 0) {
            writeToFile("qtydata.sl", 1);
            writeToFile("pricedata.sl", 2);
            writeToFile("transdata.sl", 4);
            writeToFile("taxdata.sl", 3);
            writeToFile("showdata.sl", 5);
            writeToFile("totalsdata.sl", 6);
            writeToFile("printdata.sl", 7);
        }
    }

    /**
     * The same seven writes under the *last.sl names, made each time a list is saved or sent, so
     * the latest stored list also has a file copy that the next save overwrites.
     */
    public void saveLastArrays() {
        if (listItems.size() > 0) {
            writeToFile("qtylast.sl", 1);
            writeToFile("pricelast.sl", 2);
            writeToFile("translast.sl", 4);
            writeToFile("taxlast.sl", 3);
            writeToFile("showlast.sl", 5);
            writeToFile("totalslast.sl", 6);
            writeToFile("printlast.sl", 7);
        }
    }

    /**
     * Restores the working list from the *data.sl files and shows its totals. Any exception, such
     * as an unparsable line, empties all six lists, resets the totals and sets the counter to
     * "-0-".
     */
    public void readAllArrays() {
        try {
            //check to see if all of these files exist before read them
            readFile("qtydata.sl", 1);
            readFile("pricedata.sl", 2);
            readFile("transdata.sl", 4);
            readFile("taxdata.sl", 3);
            readFile("totalsdata.sl", 6);
            readFile("printdata.sl", 7);
            // Display file read last because readFile empties listItems on every call.
            readFile("showdata.sl", 5);
            adapter.notifyDataSetChanged();
            String amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal);
            double taxResult = transTaxable * taxRate;
            String taxStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(taxResult);
            String totalStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal + taxResult);
            if (taxRate == 0.0) {
                ((TextView) findViewById(R.id.textView_result)).setText("Total:  " + totalStr);
            } else {
                ((TextView) findViewById(R.id.textView_result)).setText("Sub: " + amountStr + " Tax: " + taxStr + " Total: " + totalStr);
            }
        } catch (Exception e) {
            qtyArray.clear();
            priceArray.clear();
            transferArray.clear();
            printArray.clear();
            listItems.clear();
            taxArray.clear();
            transTaxable = 0.0001;
            transTotal = 0;
            adapter.notifyDataSetChanged();
            ((TextView) findViewById(R.id.textView_cnt)).setText("-0-");
        }
    }

    /**
     * Like readAllArrays but from the *last.sl copies, and it also updates the counter label.
     */
    public void readLastArrays() {
        try {
            //check to see if all of these files exist before read them
            readFile("qtylast.sl", 1);
            readFile("pricelast.sl", 2);
            readFile("translast.sl", 4);
            readFile("taxlast.sl", 3);
            readFile("totalslast.sl", 6);
            readFile("printlast.sl", 7);
            readFile("showlast.sl", 5);
            adapter.notifyDataSetChanged();
            String amountStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal);
            double taxResult = transTaxable * taxRate;
            String taxStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(taxResult);
            String totalStr = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(transTotal + taxResult);
            if (taxRate == 0.0) {
                ((TextView) findViewById(R.id.textView_result)).setText("Total:  " + totalStr);
            } else {
                ((TextView) findViewById(R.id.textView_result)).setText("Sub: " + amountStr + " Tax: " + taxStr + " Total: " + totalStr);
            }
            String strCount = Integer.toString(listItems.size());
            ((TextView) findViewById(R.id.textView_cnt)).setText("#" + seqString + "--" + strCount);
        } catch (Exception e) {
            qtyArray.clear();
            priceArray.clear();
            transferArray.clear();
            printArray.clear();
            listItems.clear();
            taxArray.clear();
            transTaxable = 0.0001;
            transTotal = 0;
            adapter.notifyDataSetChanged();
            ((TextView) findViewById(R.id.textView_cnt)).setText("-0-");
        }
    }

    /**
     * Overwrites seqslist.txt with seqString as its one line, creating folder and file as needed;
     * an IOException is ignored.
     */
    public void putNextSequence() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Create new file
            File myFile = new File(dir, "seqslist" + ".txt");
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            FileWriter writer = new FileWriter(myFile);
            writer.write(seqString + "\r\n");
            writer.close();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Creates seqslist.txt holding "1" when it is missing, and only then sets seqString and seqInt
     * to 1; an existing file and the fields are left as they are.
     */
    public void checkifSequenceFileExists() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Create new file
            File myFile = new File(dir, "seqslist" + ".txt");
            if (!myFile.exists()) {
                myFile.createNewFile();
                FileWriter writer = new FileWriter(myFile);
                seqString = "1";
                seqInt = 1;
                writer.write(seqString + "\r\n");
                writer.close();
            }
        } catch (IOException e){
            return;
        }
    }

    /**
     * Loads the number on the last line of seqslist.txt into seqInt and seqString. With bumporNot
     * other than 0 it then adds one, wraps 10000 back to 1 and writes the result back, e.g. 9999
     * becomes 1. An IOException, e.g. a missing file, sets both to 1; an empty file reads nothing,
     * so the fields keep their values before any bump.
     */
    public void getNextSequence(int bumporNot) {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/";
            //allows either all errors or true answer
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(path + "seqslist" + ".txt"));
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    seqString = line;
                    seqInt = Integer.parseInt(line);
                    //there should only be one line of text but keep reading until last line anyway
                }
                fileInputStream.close();
                bufferedReader.close();
                if (bumporNot != 0) {
                    seqInt++;
                    seqString = Integer.toString(seqInt);
                    if (seqInt >= 10000) {
                        seqInt = 1;
                        seqString = "1";
                    }
                    putNextSequence();
                }
            } catch (IOException e1) {
                seqString = "1";
                seqInt = 1;
            }
        }

    /**
     * Returns the number on the last line of seqslist.txt without changing any field or the file;
     * 0 when the file is missing or empty.
     */
    public int getSequenceNum() {
        //return the number only - do not bumph, dont write to file
        int holdLineInt = 0;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/";
        //allows either all errors or true answer
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(path + "seqslist" + ".txt"));
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                holdLineInt = Integer.parseInt(line);
                //there should only be one line of text but keep reading until last line anyway
            }
            fileInputStream.close();
            bufferedReader.close();
            return holdLineInt;
        } catch (IOException e) {
            return holdLineInt;
        } finally {
            // A return in finally overrides the others and discards any exception from the try, a
            // parse failure included, so the method returns normally with whatever holdLineInt
            // held.
            return holdLineInt;
        }
    }

    /**
     * Advances the stored number only when the current list used it: a new list at 15 with 15 in
     * the file leaves 16 in both, while a recalled list at 12 leaves the file at 15 and sets
     * seqInt back to 15.
     */
    public void manageSequenceNum() {
        int currSeqNumFile = getSequenceNum();
        if (seqInt == currSeqNumFile) {
            getNextSequence(1);
        }
        else {
            getNextSequence(0);
        }
    }

    /**
     * Only when RegitData is missing: creates it as a single level and sets taxRate to 0 and
     * rprFilesKept to 9.
     */
    public void firstTimeStart() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "RegitData");
        if (!folder.exists()) {
            folder.mkdir();
            taxRate = 0.0;
            rprFilesKept = 9;
        }
    }

    /**
     * Deletes RegitData files named "<number>.rpr" whose number is below seqInt - rprFilesKept;
     * e.g. at 20 with 9 kept, 10.rpr goes and 11.rpr to 20.rpr stay. A name ending in "rpr" whose
     * part before the last four characters isn't a number shows a toast and is kept.
     */
    private void deleteOldRprFiles() {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/RegitData/");
        String[] children = myDir.list();
        for (int i = 0; i < children.length; i++) {
            int len;
            int currentInt;
            if (children[i].substring(children[i].length() - 3).equals("rpr")) {
                len = children[i].length();
                len = len - 4;
                String numOnly = children[i].substring(0, len);
                try {
                    currentInt = Integer.parseInt(numOnly);
                    if (currentInt < (seqInt - rprFilesKept)) {
                        new File(myDir, children[i]).delete();
                    }
                } catch (Exception e){
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Creates the Store table in sldata.db3 only if it isn't there, leaving an existing table and
     * its rows as they are. getAllArraysDB reads columns by index (3 Qty, 4 Price, 5 Taxable, 6
     * Trans, 7 List, 8 Printit, 9 Size, 10 Total, 11 TaxTotal), so the column order must not
     * change.
     */
    public void createDB() {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/sldata.db3";
        String sql = "CREATE TABLE IF NOT EXISTS Store(PKey Integer Primary Key AutoIncrement, Sequence Integer Not Null Default 0, Position Integer Not Null Default 0, Qty numeric(18, 3) Not Null Default 0, Price numeric(18, 3) Not Null Default 0, ";
        sql += "Taxable Printit varchar(10) Not Null Default '', Trans varchar(90) Not Null Default '', List varchar(90) Not Null Default '', Printit varchar(90) Not Null Default '', Size Integer Not Null Default 0, ";
        sql += "Total numeric(18, 3) Not Null Default 0, TaxTotal numeric(18, 3) Not Null Default 0);";


        try {
            SQLiteDatabase db = openOrCreateDatabase(path, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);

            db.execSQL(sql);
            db.close();

        } catch (SQLiteException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes every Store row for one transaction number; the number is an int, so only digits go
     * into the statement there. Errors show as a toast.
     */
    public void deleteFromDB (int theSequence) {
        String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/sldata.db3";
        try {
            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READWRITE);
            String delete_data = "delete from Store where Sequence=" + theSequence + ";";
            db2.execSQL(delete_data);
            db2.close();

        } catch (SQLiteException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops Store rows outside the kept window, counted from the number in seqslist.txt: at 20
     * with 9 kept, sequences below 11 go, the same cut deleteOldRprFiles makes for .rpr files.
     * Errors are ignored.
     */
    public void deleteHeldPastTransFromDB () {
        int nowSeq = getSequenceNum();
        int destroyThese = nowSeq - rprFilesKept;
        String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/sldata.db3";
        try {
            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READWRITE);
            String delete_data = "delete from Store where Sequence<" + destroyThese + ";";
            db2.execSQL(delete_data);
            db2.close();

        } catch (SQLiteException ex) {
        }
    }

    /**
     * Appends the stored entries of one transaction to the six lists, one query per position from
     * 0 to the stored Size − 1, and sets transTotal and transTaxable from the rows. Returns false
     * when no Size is found, a position is missing or the database can't be opened; returns true
     * after the counter label is updated.
     */
    public boolean getAllArraysDB(int theSequence) {

        //INTEGER type===>(int)rs.getLong(field)
        //Real type====>rs.getDouble(field)
        //Text type===>rs.getString(field)
        String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/sldata.db3";
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READONLY);

            int y = getArrayLengthDB(theSequence);
            if (y != 0) {
                for (int x = 0; x < y; x++) {
                    String query = "Select * FROM Store WHERE Position=" + x + " and Sequence=" + theSequence + ";";
                    Cursor cursor = db.rawQuery(query, null);
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return false;
                    }
                    cursor.moveToFirst();
                        qtyArray.add(cursor.getDouble(3));
                        priceArray.add(cursor.getDouble(4));
                        // Taxable is stored as the text of a boolean, so only "true" restores a
                        // taxed entry.
                        String taxFlag = cursor.getString(5);
                        transferArray.add(cursor.getString(6));
                        listItems.add(cursor.getString(7));
                        printArray.add(cursor.getString(8));

                        if ("true".equals(taxFlag)) {
                            taxArray.add(true);
                        } else {
                            taxArray.add(false);
                        }
                        // writeDB stores the same totals in every row of a transaction, so taking
                        // them from each row in turn ends with the right values.
                        transTotal = cursor.getDouble(10);
                        transTaxable = cursor.getDouble(11);
                        cursor.close();
                }
                adapter.notifyDataSetChanged();
                db.close();
                String strCount = Integer.toString(listItems.size());
                ((TextView)findViewById(R.id.textView_cnt)).setText("#" + seqString + "--" + strCount);
                return true;
            }
            else {
                return false;
            }

        } catch (SQLiteException ex) {
            return false;
        }
    }

    /**
     * Returns the Size on the Position 0 row of a transaction, which writeDB sets to the entry
     * count; 0 when there is no such row or the database fails, the latter with a toast.
     */
    public int getArrayLengthDB(int theSequence){

        int theLength = 0;
        String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/sldata.db3";
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READONLY);

            String query = "Select Size FROM Store WHERE Position=0 and Sequence=" + theSequence + ";";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                theLength = cursor.getInt(0);
                cursor.close();
            }
            else {
                theLength = 0;
                cursor.close();
            }
            db.close();
        } catch(SQLiteException ex1) {
            Toast.makeText(getApplicationContext(), "Unable to Retreive Past Transaction: " + theSequence, Toast.LENGTH_LONG).show();
            theLength = 0;

        } finally {
            return theLength; //the size value
        }
    }

    /**
     * Stores the current list as one Store row per entry, with Position the entry index, Size the
     * entry count and the totals repeated on each row, then prunes old transactions. PKey is never
     * given, so no earlier row is replaced and callers run deleteFromDB first.
     */
    public void writeDB(int theSequence) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/sldata.db3";

        try {
            int y = listItems.size(); //this is the length of the arrays
            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            String insert_data = "";
            for (int x = 0; x < y; x++) {

                // e.g. number 12 with two entries gives rows at Positions 0 and 1, both with Size
                // 2; numbers enter the statement as Java renders them, e.g. 2.0, while the four
                // text values are bound below.
                insert_data = "insert or replace into Store(Sequence, Position, Qty, Price, Taxable, Trans, List, Printit, Size, Total, TaxTotal) " +
                        "values(" + theSequence + ", " + x + ", " + String.valueOf(qtyArray.get(x)) + ", " + String.valueOf(priceArray.get(x)) + ", ?, ?, ?, ?, ";
                insert_data += y + ", " + transTotal + ", " + transTaxable + ");";

                //text columns are bound so quotes in item text cannot break the statement
                db2.execSQL(insert_data, new Object[]{String.valueOf(taxArray.get(x)), transferArray.get(x), listItems.get(x), printArray.get(x)});
            }
            db2.close();

            // Pruning runs after each stored list, counting from the number in seqslist.txt, which
            // has not advanced yet at this point.
            deleteHeldPastTransFromDB();

        } catch (SQLiteException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }


}
