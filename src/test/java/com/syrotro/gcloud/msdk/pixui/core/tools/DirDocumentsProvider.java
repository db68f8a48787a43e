/*
 * Serves a directory for the documents-tree URIs that getDatasFromUri queries. A children query
 * lists the directory named by the id. It returns one row per entry, giving the entry's path as
 * its id, its file name, a directory or binary MIME type and zero flags. Any other query returns
 * the single row for the id itself. openFile opens the resolved file read-only, while insert,
 * update and delete change nothing and getType gives null.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The SAF tree URIs (document, children) of a directory for tests; document ids are paths below {@link #root}.
 * A plain provider: Robolectric's resolver calls the query form that DocumentsProvider does not take.
 */
public class DirDocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "com.syrotro.test.documents";
    /**
     * Must be set before any query or openFile, since every document id resolves against it.
     */
    static File root;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns follow the caller's projection; MatrixCursor's row builder drops values for
        // columns outside it.
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = DocumentsContract.getDocumentId(uri);
        if ("children".equals(uri.getLastPathSegment())) {
            // Entries come in File.list() order, which is not sorted.
            for (String name : new File(root, id).list()) {
                // A child id joins the parent id and the name with '/', so it resolves below root
                // the same way its parent does.
                addRow(cursor, id + "/" + name);
            }
        } else {
            addRow(cursor, id);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String id) {
        File file = new File(root, id);
        // Directories get MIME_TYPE_DIR, which is how a reader tells them from files; flags 0
        // grant no document capabilities.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
            .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
            .add(Document.COLUMN_FLAGS, 0);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)),
            ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
