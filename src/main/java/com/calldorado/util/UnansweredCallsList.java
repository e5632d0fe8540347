/*
 * Keeps a list of unanswered calls as one string in default SharedPreferences under
 * unanswered_calls_linked_list. Each item is six fields joined by FIELD_SEPARATOR and ended by
 * ITEM_SEPARATOR. Every instance reads that string once in its constructor, and every change
 * rewrites it through saveChanges. addItem inserts a call or bumps its count and then re-sorts,
 * getNextCall walks from the front dropping stale or skipped items, and notifyCallCompleted
 * removes matching numbers. Any exception in these public methods wipes the stored list to empty.
 */
package com.calldorado.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.calldorado.android.CalldoradoLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UnansweredCallsList {
    public static final String TAG = UnansweredCallsList.class.getSimpleName();


    private static UnansweredCallsList instance = null;
    private Context context;
    /**
     * Field order inside an item, as written by getNewItemString: 0 number, 1 alternate number, 2
     * timestamp in milliseconds, 3 missed count, 4 event flag, 5 edit-status flag.
     */
    private String storedItems;
    private String ITEM_SEPARATOR = "_;@";
    private String FIELD_SEPARATOR = "_,@";

    private UnansweredCallsList(Context context) {

        this.context = context;
        this.storedItems =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("unanswered_calls_linked_list", "");
        CalldoradoLog.debug(TAG, "StringLinkedList: " + storedItems);
        // A string holding just one separator carries no item, so it is treated as empty.
        if (TextUtils.equals(ITEM_SEPARATOR, storedItems)) {
            storedItems = "";
        }
    }

    private int numberOfItems() {
        CalldoradoLog.debug(TAG, "numberOfItems");
        if (storedItems.isEmpty()) {
            return 0;
        }
        try {
            // String.split drops trailing empty strings, so "a_;@b_;@" counts as 2 items.
            String[] items = storedItems.split(ITEM_SEPARATOR);
            return items.length;
        } catch (Exception e) {
            CalldoradoLog.debug(TAG, "numberOfItems: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Re-splits the whole string on every call. A missing position or field throws
     * ArrayIndexOutOfBoundsException, which the public callers catch.
     */
    private String getFieldForPosition(int position, int field) {
        String[] items = storedItems.split(ITEM_SEPARATOR);
        String[] fields = items[position].split(FIELD_SEPARATOR);
        CalldoradoLog.debug(TAG, "getFieldForPosition " + items.length + ", " + fields.length);
        return fields[field];

    }

    private void removeFirst() {
        try {
            CalldoradoLog.debug(TAG, "clearFirst");
            if (storedItems.isEmpty()) {
                return;
            }
            String[] items = storedItems.split(ITEM_SEPARATOR);

            // String.replace removes every occurrence of the first item plus its separator, so an
            // identical later item goes with it.
            if (storedItems.contains(items[0] + ITEM_SEPARATOR)) {
                storedItems = storedItems.replace(items[0] + ITEM_SEPARATOR, "");
            }
            saveChanges();
        } catch (Exception e) {
            storedItems = "";
            saveChanges();
            CalldoradoLog.debug(TAG, "clearFirst: " + e.getMessage());
        }
    }

    /**
     * Each call drops the old instance and builds a new one on the application context, so the
     * list is re-read from preferences every time.
     */
    public static UnansweredCallsList getInstance(Context context) {
        if (instance != null) {
            instance = null;
        }
        synchronized (UnansweredCallsList.class) {
            instance = new UnansweredCallsList(context.getApplicationContext());
            return instance;
        }
    }

    private void saveChanges() {
        CalldoradoLog.debug(TAG, "updateChanges");
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("unanswered_calls_linked_list", storedItems)
                .apply();
        CalldoradoLog.debug(TAG, "StringLinkedList: " + storedItems);
    }

    public final void notifyCallCompleted(String phoneNumber) {
        try {
            CalldoradoLog.debug(TAG, "notifyCallCompleted: " + storedItems);
            // This pre-check is a substring test, and the removal below also matches loosely. An
            // item goes when its number contains phoneNumber or is contained in it, so a stored
            // "12345" is removed for "+4512345".
            if (storedItems.contains(phoneNumber)) {


                String[] items = storedItems.split(ITEM_SEPARATOR);
                ArrayList<String> itemsWithMissingItem = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    if (!getFieldForPosition(i, 0).contains(phoneNumber) &&
                            !phoneNumber.contains(getFieldForPosition(i, 0))
                    ) {
                        itemsWithMissingItem.add(itemsWithMissingItem.size(), items[i]);
                    }
                }
                // Rebuilds the string from the surviving items in their original order, each
                // followed by ITEM_SEPARATOR.
                storedItems = "";
                for (String item : itemsWithMissingItem) {
                    storedItems += item + ITEM_SEPARATOR;
                }

                saveChanges();
            }
        } catch (Exception e) {
            storedItems = "";
            saveChanges();
            CalldoradoLog.debug(TAG, "notifyCallCompleted: " + e.getMessage());
        }

    }

    private void sortList() {
        CalldoradoLog.debug(TAG, "sortList");
        // A malformed timestamp or count makes parsing in the comparator throw. The exception
        // reaches addItem's catch, which clears the list.
        final String[] items = storedItems.split(ITEM_SEPARATOR);

        // Most missed calls first, then the most recent call first
        Comparator<String> comparator = new Comparator<String>() {
            public int compare(String callOneString, String callTwoString) {
                long callOneLastCallTimestamp =
                        Long.parseLong(
                                getFieldValue(callOneString, 2)
                        );
                long callTwoLastCallTimestamp =
                        Long.parseLong(
                                getFieldValue(callTwoString, 2)
                        );
                int callOneMissedCallAmount =
                        Integer.parseInt(
                                getFieldValue(callOneString, 3)
                        );
                int callTwoMissedCallAmount =
                        Integer.parseInt(
                                getFieldValue(callTwoString, 3)
                        );

                // Example: (3 missed, t=100) sorts before (2 missed, t=200), and with equal counts
                // t=200 sorts before t=100.
                if (callOneMissedCallAmount < callTwoMissedCallAmount) {
                    return 1;
                } else if (callOneMissedCallAmount > callTwoMissedCallAmount) {
                    return -1;
                } else if (callOneLastCallTimestamp > callTwoLastCallTimestamp) {
                    return -1;
                } else if (callOneLastCallTimestamp < callTwoLastCallTimestamp) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
        Arrays.sort(items, comparator);

        // Writing each item back with a trailing separator keeps the format that split expects.
        storedItems = "";
        for (String item : items) {
            storedItems += item + ITEM_SEPARATOR;
        }

        saveChanges();
    }

    private String getFieldValue(String item, int position) {
        CalldoradoLog.debug(TAG, "getFieldValue");
        String[] fields = item.split(FIELD_SEPARATOR);

        return fields[position];
    }

    public final void addItem(final String phoneNumber,
                              String phoneNumberAlt,
                              long timestamp,
                              boolean event,
                              boolean editStatusOnExistingCall) {
        try {
            CalldoradoLog.debug(TAG, "addItem");
            // This is a substring test, while the loop needs an exact match in field 0. A number
            // found only inside another field leaves position at -1 and is added as a new item.
            if (storedItems.contains(phoneNumber)) {
                CalldoradoLog.debug(TAG, "addToAmount " + phoneNumber);
                int position = -1;
                // numberOfItems re-splits the string on each pass, and only an exact match of
                // field 0 counts.
                for (int i = 0; i < numberOfItems(); i++) {
                    if (getFieldForPosition(i, 0).equals(phoneNumber)) {
                        position = i;
                        break;
                    }
                }

                if (position == -1) {
                    CalldoradoLog.debug(TAG, "addToAmount: " +
                            "could not find the item");
                    storedItems = getNewItemString(phoneNumber, phoneNumberAlt, timestamp, event,
                            editStatusOnExistingCall) + storedItems;
                } else {

                    // Replaces the "timestamp_,@count" text of the found item with the current
                    // time and count+1, so a count of 3 becomes 4. The timestamp argument is not
                    // used on this path, and String.replace changes every item whose text contains
                    // that same pair.
                    int currentAmount = Integer.valueOf(getFieldForPosition(position, 3));
                    storedItems = storedItems.replace(
                            getFieldForPosition(position, 2) + FIELD_SEPARATOR
                                    + String.valueOf(currentAmount),
                            String.valueOf(System.currentTimeMillis()) + FIELD_SEPARATOR +
                                    String.valueOf(++currentAmount));
                }


            } else {
                // New items go to the front with a count of 1, and sortList then places them by
                // count and recency.
                storedItems = getNewItemString(phoneNumber,
                        phoneNumberAlt,
                        timestamp,
                        event,
                        editStatusOnExistingCall) + storedItems;
            }

            // sortList also saves, so every successful addItem ends up persisted.
            sortList();

        } catch (Exception e) {
            storedItems = "";
            saveChanges();
            CalldoradoLog.debug(TAG, "addItem: " + e.getMessage());
        }

    }


    private String getNewItemString(String phoneNumber,
                                    String phoneNumberAlt,
                                    long timestamp,
                                    boolean event,
                                    boolean editStatusOnExistingCall) {
        CalldoradoLog.debug(TAG, "getNewItemString");
        // Booleans are stored as the text "true" or "false". The trailing ITEM_SEPARATOR lets the
        // result be prepended directly.
        return phoneNumber + FIELD_SEPARATOR +
                phoneNumberAlt + FIELD_SEPARATOR +
                String.valueOf(timestamp) + FIELD_SEPARATOR +
                "1" + FIELD_SEPARATOR +
                event + FIELD_SEPARATOR +
                editStatusOnExistingCall + ITEM_SEPARATOR;
    }

    /**
     * Returns the six fields of the first live item, or null once the list is empty or an error
     * clears it.
     */
    public final String[] getNextCall(String phoneNumberToSkip) {
        try {
            CalldoradoLog.debug(TAG, "getNextCall: " + storedItems);
            while (!storedItems.isEmpty()) {
                String[] fields = {getFieldForPosition(0, 0),
                        getFieldForPosition(0, 1),
                        getFieldForPosition(0, 2),
                        getFieldForPosition(0, 3),
                        getFieldForPosition(0, 4),
                        getFieldForPosition(0, 5)};

                // Calls older than 24 hours or matching the skipped number are dropped
                if (System.currentTimeMillis() - Long.parseLong(fields[2]) < DateUtils.DAY_IN_MILLIS
                        && !TextUtils.equals(phoneNumberToSkip, fields[0])) {
                    return fields;
                }

                // A stale or skipped head is removed and saved, and the loop then tests the new
                // head.
                removeFirst();

            }

        } catch (Exception e) {
            CalldoradoLog.debug(TAG, "getNextCall: " + e);
            storedItems = "";
            saveChanges();
        }
        return null;
    }

    /**
     * Removes the first item of the list of unanswered calls
     */
    public final void clear() {
        // Removing the head is persisted at once, and an empty list is left as it is.
        removeFirst();
    }

}
