/*
 * Reads the device address book and returns contacts as JSON through an NcCustomDataCallback. The
 * two public entry points both go through retrieveDeviceContacts, which checks READ_CONTACTS and
 * only then calls getDeviceContactInfo. That method queries on a worker thread: first the contact
 * list sorted by display name, then, for each contact in the requested page, its structured-name
 * row and its mobile numbers. The outcome is posted to the main looper and passed as a full result
 * plus a copy without the contact array.
 */
package com.sybenex.android.mop

import android.Manifest.permission
import android.app.Activity
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONArray
import kotlin.math.min

object UtilManager {

    private val TAG = UtilManager::class.java.simpleName

    /**
     * JSON keys of the result object, which has total_count, page_index and page_size only when
     * given, and a contacts array of objects holding the four name and phone keys.
     */
    private const val KEY_TOTAL_COUNT = "total_count"
    private const val KEY_PAGE_INDEX = "page_index"
    private const val KEY_PAGE_SIZE = "page_size"
    private const val KEY_CONTACTS = "contacts"
    private const val KEY_GIVEN_NAME = "given_name"
    private const val KEY_MIDDLE_NAME = "middle_name"
    private const val KEY_FAMILY_NAME = "family_name"
    private const val KEY_PHONE_NUMBER = "phone_number"

    /**
     * pageIndex is 1-based, and the page range is used only when both pageIndex and pageSize are
     * non-null; otherwise every contact is read. All cursors opened here are closed in finally
     * blocks, including on the early return.
     */
    private fun getDeviceContactInfo(
        activity: Activity,
        pageIndex: Int? = null,
        pageSize: Int? = null,
        callback: NcCustomDataCallback,
        metaData: MetaData
    ) {
        // Every ContentResolver query runs on this new thread; each outcome, empty, filled or
        // error, is handed to the callback through the main looper.
        Thread {
            var contactCursor: Cursor? = null
            try {
                // Sorting by display name ascending fixes the order that cursor positions, and so
                // pages, follow.
                contactCursor = activity.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
                    null,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC"
                )
                if (contactCursor != null) {
                    val contactCount = contactCursor!!.count
                    // Requested page starts beyond the last contact
                    if (pageIndex != null && pageSize != null && (pageSize * (pageIndex - 1) > contactCount)) {
                        // Example: pageSize 10, pageIndex 4 and 25 contacts give 10 * 3 = 30 > 25,
                        // so an empty page with total_count 25 is returned. With 20 contacts and
                        // pageIndex 3 the start is exactly 20, which is not greater, so it falls
                        // through and the loop below runs zero times.
                        val resultObject = getEmptyContact(contactCount, pageIndex, pageSize)

                        val result = NcResultBuilder.buildSuccess(resultObject)
                        // Built by parsing the serialized resultObject, so removing contacts from
                        // data leaves resultObject's own contacts key in place.
                        val data = NcJSONObject(resultObject.toString())
                        data.remove("contacts")

                        // return@Thread skips the normal path, but the outer finally still closes
                        // contactCursor.
                        Handler(Looper.getMainLooper()).post(Runnable { callback.onCompleted(result, data) })
                        return@Thread
                    }
                    if (contactCount > 0) {
                        val contacts: MutableList<NcJSONObject> = ArrayList()
                        // Example: pageSize 10, pageIndex 2 and 15 contacts give startIndex 10 and
                        // endIndex min(20, 15) = 15, so positions 10 to 14, five contacts, are
                        // read.
                        val startIndex = if (pageSize == null || pageIndex == null) 0 else (pageSize * (pageIndex - 1))
                        val endIndex = if (pageSize == null || pageIndex == null)
                            contactCount else
                            (min(pageSize * pageIndex, contactCount))

                        // If the _ID column is missing, the id becomes an empty string and the
                        // name and phone queries are run with that value.
                        val idColumnIndex = contactCursor!!.getColumnIndex(ContactsContract.Contacts._ID)
                        for (i in startIndex..<endIndex) {
                            // The position is within range because i stays below endIndex, which
                            // is at most contactCount.
                            contactCursor!!.moveToPosition(i)
                            val contactId = if (idColumnIndex != -1) contactCursor!!.getString(idColumnIndex) else ""

                            var contactNameCursor: Cursor? = null
                            try {
                                // Selects only structured-name data rows belonging to this contact
                                // id.
                                contactNameCursor = activity.getContentResolver().query(
                                    ContactsContract.Data.CONTENT_URI,
                                    arrayOf(
                                        ContactsContract.Data.CONTACT_ID,
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                                    ),
                                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                    arrayOf(
                                        contactId,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                    ),
                                    null
                                )
                                if (contactNameCursor != null) {
                                    val firstNameIndex = contactNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)
                                    val middleNameIndex = contactNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)
                                    val familyNameIndex = contactNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)

                                    // Names start empty. If several name rows match, the loop
                                    // keeps the last one's values, and null column values are
                                    // turned into empty strings.
                                    var givenName: String? = ""
                                    var middleName: String? = ""
                                    var familyName: String? = ""
                                    if (contactNameCursor.getCount() > 0) {
                                        while (contactNameCursor.moveToNext()) {
                                            givenName = if (firstNameIndex == -1) "" else (contactNameCursor.getString(firstNameIndex) ?: "")
                                            middleName = if (middleNameIndex == -1) "" else (contactNameCursor.getString(middleNameIndex) ?: "")
                                            familyName = if (familyNameIndex == -1) "" else (contactNameCursor.getString(familyNameIndex) ?: "")
                                        }
                                    }

                                    var phoneNumber = ""
                                    var phoneCursor: Cursor? = null
                                    try {
                                        // Only mobile-type numbers are selected, so every returned
                                        // row has the same TYPE value.
                                        phoneCursor = activity.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?",
                                            arrayOf<String?>(
                                                contactId,
                                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE.toString()
                                            ),
                                            ContactsContract.CommonDataKinds.Phone.TYPE + " ASC"
                                        )
                                        if (phoneCursor != null) {
                                            val phoneNumberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

                                            // Each row overwrites phoneNumber, so the last mobile
                                            // number wins; with no rows it stays empty.
                                            while (phoneCursor.moveToNext()) {
                                                if (phoneNumberIndex != -1) {
                                                    val phone = phoneCursor.getString(phoneNumberIndex)
                                                    phoneNumber = if (phone != null) {
                                                        // Keep only ASCII digits, preserving a leading '+'
                                                        val hasPlus = phone.startsWith("+")
                                                        // Example: "+1 (555) 010-9999" becomes
                                                        // "+15550109999". A '+' anywhere except at the start
                                                        // is dropped with the other non-digits.
                                                        val digits = phone.filter { it in '0'..'9' }
                                                        if (hasPlus) "+$digits" else digits
                                                    } else {
                                                        ""
                                                    }
                                                } else {
                                                    phoneNumber = ""
                                                }
                                            }
                                            // A contact is added only when both its name cursor
                                            // and its phone cursor are non-null, so the contacts
                                            // array can hold fewer entries than the page range.
                                            val contactObject = NcJSONObject()
                                            contactObject.put(KEY_GIVEN_NAME, givenName)
                                            contactObject.put(KEY_MIDDLE_NAME, middleName)
                                            contactObject.put(KEY_FAMILY_NAME, familyName)
                                            contactObject.put(KEY_PHONE_NUMBER, phoneNumber)

                                            contacts.add(contactObject)
                                        }
                                    } finally {
                                        // Closed before the name cursor's finally runs, since this
                                        // block is nested inside it.
                                        if (phoneCursor != null) {
                                            phoneCursor.close()
                                        }
                                    }
                                }
                            } finally {
                                if (contactNameCursor != null) {
                                    contactNameCursor.close()
                                }
                            }
                        }
                        // total_count is the size of the whole address book, not of the page, so
                        // callers can work out how many pages exist.
                        val resultObject = NcJSONObject()
                        resultObject.put(KEY_TOTAL_COUNT, contactCount)
                        if (pageIndex != null) {
                            resultObject.put(KEY_PAGE_INDEX, pageIndex)
                        }
                        if (pageSize != null) {
                            resultObject.put(KEY_PAGE_SIZE, pageSize)
                        }
                        resultObject.put(KEY_CONTACTS, JSONArray(contacts))
                        // Unlike the early-return path, the success result and the stripped copy
                        // are built on the main thread here.
                        Handler(Looper.getMainLooper()).post(Runnable {
                            val result = NcResultBuilder.buildSuccess(resultObject)
                            val data = NcJSONObject(resultObject.toString())
                            data.remove("contacts")

                            callback.onCompleted(result, data)
                        })
                    } else {
                        // Zero contacts yield the same empty shape as a page past the end, with
                        // total_count 0.
                        Handler(Looper.getMainLooper()).post(Runnable {
                            val resultObject = getEmptyContact(contactCount, pageIndex, pageSize)

                            val result = NcResultBuilder.buildSuccess(resultObject)
                            val data = NcJSONObject(resultObject.toString())
                            data.remove("contacts")

                            callback.onCompleted(result, data)
                        })
                    }
                } else {
                    // A null contact cursor is reported as an UNKNOWN error with no data argument.
                    Handler(Looper.getMainLooper()).post(Runnable {
                        callback.onCompleted(
                            NcResultBuilder.buildError(
                                metaData.apiDomain,
                                NcError.Error.UNKNOWN,
                                "There was an issue retrieving contacts."
                            )
                        )
                    })
                }
            } finally {
                // Runs on every exit from the thread body, including the early return and
                // exceptions.
                if (contactCursor != null) {
                    contactCursor.close()
                }
            }
        }.start()
    }

    /**
     * Paged access. pageIndex counts from 1, and both values are echoed back as page_index and
     * page_size.
     */
    @JvmStatic
    fun getDeviceContacts(activity: Activity, pageIndex: Int, pageSize: Int, callback: NcCustomDataCallback, metaData: MetaData) {
        retrieveDeviceContacts(activity, pageIndex, pageSize, callback, metaData)
    }

    /**
     * Builds the same object shape as a filled result but with an empty contacts array, so callers
     * can parse both cases alike.
     */
    private fun getEmptyContact(contactCount: Int, pageIndex: Int?, pageSize: Int?): NcJSONObject {
        val resultObject = NcJSONObject()
        resultObject.put(KEY_TOTAL_COUNT, contactCount)
        if (pageIndex != null) {
            resultObject.put(KEY_PAGE_INDEX, pageIndex)
        }
        if (pageSize != null) {
            resultObject.put(KEY_PAGE_SIZE, pageSize)
        }
        resultObject.put(KEY_CONTACTS, JSONArray())
        return resultObject
    }

    /**
     * Passing null for both paging values makes getDeviceContactInfo read every contact and omit
     * the page keys from the result.
     */
    @JvmStatic
    fun getAllDeviceContacts(activity: Activity, callback: NcCustomDataCallback, metaData: MetaData) {
        retrieveDeviceContacts(activity, null, null, callback, metaData)
    }

    /**
     * Permission gate in front of getDeviceContactInfo; contacts are never queried unless the
     * check reports every requested permission as granted.
     */
    private fun retrieveDeviceContacts(
        activity: Activity,
        pageIndex: Int? = null,
        pageSize: Int? = null,
        callback: NcCustomDataCallback,
        metaData: MetaData
    ) {

        // optBoolean yields false when is_granted_all is absent, so a result without that key is
        // handled as a denial and reported with the CONTACT_NOT_AVAILABLE error code.
        NcPlatformSdk.checkRuntimePermission(activity, permission.READ_CONTACTS) { result ->
            if (result.data.optBoolean("is_granted_all")) {
                getDeviceContactInfo(activity, pageIndex, pageSize, callback, metaData)
            } else {
                callback.onCompleted(
                    NcResultBuilder.buildError(
                        metaData.apiDomain,
                        NcError.Error.CONTACT_NOT_AVAILABLE.errorCode,
                        "permission error"
                    )
                )
            }
        }
    }
}
