/*
 * A content provider over one SQLite database with two tables, each reached by a single directory
 * URI. Every operation maps its URI through getTable, so any other URI throws
 * IllegalArgumentException. Queries and writes go straight to SQLiteDatabase with the caller's
 * selection. The helper opens the database on first use and is exposed as a static field set in
 * onCreate, so code reading it needs the provider already created.
 */
package com.solvito.gaokao.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.solvito.gaokao.db.ExamORM.AccountColumns;
import com.solvito.gaokao.db.ExamORM.ExamDownloadColumns;

/**
 * Serves the two local tables ExamORM uses: the last signed-in account and the papers
 * downloaded for offline use.
 */
public class ExamProvider extends ContentProvider {

    public static final String AUTHORITY = "com.solvito.gaokao.provider";

    private static final String DATABASE_NAME = "exam.db";
    /**
     * Raising this makes onUpgrade drop and recreate both tables, losing the stored accounts and
     * downloads.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ACCOUNT = "account";
    private static final String TABLE_EXAM_DOWNLOAD = "exam_download";

    public static final Uri TABLE_ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ACCOUNT);
    public static final Uri TABLE_EXAM_DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_EXAM_DOWNLOAD);

    private static final int ACCOUNT = 1;
    private static final int EXAM_DOWNLOAD = 2;

    /**
     * Only the exact table paths match. A path with a row id appended, such as the URI insert
     * returns, gives NO_MATCH and is rejected by getTable.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, TABLE_ACCOUNT, ACCOUNT);
        sUriMatcher.addURI(AUTHORITY, TABLE_EXAM_DOWNLOAD, EXAM_DOWNLOAD);
    }

    public static SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private String getTable(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case ACCOUNT:
            return TABLE_ACCOUNT;
        case EXAM_DOWNLOAD:
            return TABLE_EXAM_DOWNLOAD;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy and having are always null, so callers can only project, filter and sort.
        return db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insert returns -1 on failure, which becomes a null URI. Otherwise the new _id is
        // appended, so row 7 gives the table URI ending in /7.
        long rowId = db.insert(getTable(uri), null, values);
        if (rowId < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the number of rows changed. A null selection updates every row of the table.
        return db.update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // A null selection deletes every row and returns that count.
        return db.delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type, since no single-row URI is matched.
        return "vnd.android.cursor.dir/vnd.solvito." + getTable(uri);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the only key and no other column is unique, so the same user or paper can be
            // stored more than once.
            db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AccountColumns.USER_ID + " INTEGER, "
                    + AccountColumns.USER_NAME + " TEXT, "
                    + AccountColumns.PASSWORD + " TEXT, "
                    + AccountColumns.LAST_TIME + " INTEGER, "
                    + AccountColumns.IS_AUTO_LOGIN + " INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_EXAM_DOWNLOAD + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ExamDownloadColumns.PAPER_ID + " INTEGER, "
                    + ExamDownloadColumns.PAPER_CONTENT + " TEXT, "
                    + ExamDownloadColumns.USER_ID + " INTEGER, "
                    + ExamDownloadColumns.EXAM_ID + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Existing data is discarded, not migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_DOWNLOAD);
            onCreate(db);
        }
    }
}
