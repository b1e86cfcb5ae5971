/*
 * Stores and reads downloaded exam papers and the last-login account through the app's content
 * provider URIs. Every paper row is scoped to the current user ID from InfoManager and the area ID
 * in ExamApplication.mAreaId. insertExamDownload calls papersDownloaded first and replaces any
 * existing row, queryPapersJson checks existence the same way before reading the JSON content, and
 * queryAllPapers lists the scoped papers with a subject ID read from that JSON. Every query closes
 * its cursor in a finally block through closeCursor. One instance is shared via getInstance, and a
 * background thread with its Handler, sWorker, starts when the class loads.
 */
package com.solvito.gaokao.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.info.AccountInfo;
import com.solvito.gaokao.info.PaperDownloadIdInfo;
import com.solvito.gaokao.util.InfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExamORM
{
	
	private static final String TAG = ExamORM.class.getSimpleName();
	/**
	 * Declared before the static block so it is already constructed when that block starts it,
	 * because static initializers run in source order.
	 */
	private static final HandlerThread sWorkerThread = new HandlerThread("exam-orm");
	public static final Handler sWorker;

	/**
	 * Lazily created singleton that keeps whichever Context reached getInstance first.
	 */
	private static ExamORM mExamORM;

	private Context mContext;
	
	private ExamORM(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 获取ExamORM
	 * @param context
	 * @return
	 */
	public static synchronized ExamORM getInstance(Context context)
	{
		// The check runs under the class lock, so concurrent first calls create one instance, and
		// later calls ignore their context argument.
		if(mExamORM == null)
		{
			mExamORM = new ExamORM(context);
		}
		return mExamORM;
	}

	static
	{
		// The thread must be started before getLooper, which waits for its looper to exist.
		// sWorker then runs posted work on this thread rather than on the caller's.
		sWorkerThread.start();
		sWorker = new Handler(sWorkerThread.getLooper());
	}

	public static final String[] ACCOUNT_PROJECTION = new String[] 
	{
		AccountColumns.USER_NAME,
		AccountColumns.PASSWORD,
		AccountColumns.USER_ID,
		AccountColumns.LAST_TIME,
		AccountColumns.IS_AUTO_LOGIN
	};
	
	/**
	 * Columns fetched by the three paper queries; PAPER_CONTENT holds the paper's JSON text.
	 */
	public static final String[] EAXMDOWNLOAD_PROJECTION = new String[]
	{
		ExamDownloadColumns.PAPER_ID,
		ExamDownloadColumns.PAPER_CONTENT,
		ExamDownloadColumns.USER_ID,
		ExamDownloadColumns.EXAM_ID
	};
	
	//插入和更新试卷信息
	public void insertExamDownload(int paperId, String examDownloadContent)
	{
		ContentResolver resolver = mContext.getContentResolver();
		try
		{
			// The existing row is deleted before the insert, so saving paperId 12 twice for user 5
			// in area 3 leaves one row for that combination.
			if(papersDownloaded(paperId))
			{
				//删除当前用户和考试的这份paperId试卷信息，别的用户和考试的不动
				String strWhere = ExamDownloadColumns.PAPER_ID + " = ? AND " + ExamDownloadColumns.USER_ID + " = ? AND "
						+ ExamDownloadColumns.EXAM_ID + " = ?";
				resolver.delete(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, strWhere, new String[] { String.valueOf(paperId),
						String.valueOf(InfoManager.getInstance().getUserID()), String.valueOf(ExamApplication.mAreaId) });
			}
			
			//插入试卷信息
			ContentValues values = new ContentValues();
			values.put(ExamDownloadColumns.PAPER_ID, paperId);
			values.put(ExamDownloadColumns.PAPER_CONTENT, examDownloadContent);
			values.put(ExamDownloadColumns.USER_ID, InfoManager.getInstance().getUserID());
			// The row carries the same user and area values that the delete and the queries filter
			// on. A later change of mAreaId therefore hides this row from queryPapersJson and
			// queryAllPapers without removing it.
			values.put(ExamDownloadColumns.EXAM_ID, ExamApplication.mAreaId);
			resolver.insert(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, values);
			values.clear();
		}
		finally
		{
			
		}
	}
	
	//通过试卷Id查询试卷内容
	public String queryPapersJson(int paperId)
	{
		String papersDownlodJson = null;
		// Returns null when no row matches the current user and area, so callers must treat null
		// as not downloaded.
		if(papersDownloaded(paperId))
		{
			Cursor cursor = null;
			ContentResolver resolver = mContext.getContentResolver();
			try
			{
				//查询当前paperId试卷信息
				String strWhere = ExamDownloadColumns.PAPER_ID + " = " + paperId + " AND " + 
							  ExamDownloadColumns.USER_ID + " = " + InfoManager.getInstance().getUserID() + " AND " + 
							  ExamDownloadColumns.EXAM_ID + " = " + ExamApplication.mAreaId;
				cursor = resolver.query(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, EAXMDOWNLOAD_PROJECTION, strWhere, null, null);
				// Moves onto the first matching row; the replace in insertExamDownload keeps one
				// row per paper, user and area.
				cursor.moveToNext();
				papersDownlodJson = cursor.getString(cursor.getColumnIndexOrThrow(ExamDownloadColumns.PAPER_CONTENT));
			}
			finally
			{
				closeCursor(cursor);
			}
		}
		return papersDownlodJson;
	}
	
	
	
	//查询所有试卷信息
	public List<PaperDownloadIdInfo> queryAllPapers()
	{
		Cursor cursor = null;
		ContentResolver resolver = mContext.getContentResolver();
		List<PaperDownloadIdInfo> entries = new ArrayList<PaperDownloadIdInfo>();
		try
		{
			//查询当前用户和考试的所有试卷信息
			String strWhere = ExamDownloadColumns.USER_ID + " = " + InfoManager.getInstance().getUserID() + " AND " + 
							  ExamDownloadColumns.EXAM_ID + " = " + ExamApplication.mAreaId;
			cursor = resolver.query(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, EAXMDOWNLOAD_PROJECTION, strWhere, null, null);
			// A null or empty cursor yields an empty list, never null. The do-while reads a row
			// before advancing, so moveToFirst must come first.
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				do 
				{
					PaperDownloadIdInfo info = new PaperDownloadIdInfo();
					info.setPaperId(cursor.getInt(cursor.getColumnIndexOrThrow(ExamDownloadColumns.PAPER_ID)));
					// The row has no subject column: the subject is the stored paper's own
					try
					{
						// Reads the nested path PaperGkResult, PaperEntity, SubjectId from the
						// stored JSON. If any level is missing, the exception is logged and the
						// entry is still added without a subject set.
						info.setSubjectId(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(ExamDownloadColumns.PAPER_CONTENT)))
								.getJSONObject("PaperGkResult").getJSONObject("PaperEntity").getInt("SubjectId"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					entries.add(info);
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			closeCursor(cursor);
		}
		return entries;
	}
	
	//判断所下载的试卷是否已经存在
	public boolean papersDownloaded(int paperId)
	{
		Cursor cursor = null;
		ContentResolver resolver = mContext.getContentResolver();
		try
		{
			//查询当前paperId试卷信息
			String strWhere = ExamDownloadColumns.PAPER_ID + " = " + paperId + " AND " + 
							  ExamDownloadColumns.USER_ID + " = " + InfoManager.getInstance().getUserID() + " AND " + 
							  ExamDownloadColumns.EXAM_ID + " = " + ExamApplication.mAreaId;
			cursor = resolver.query(ExamProvider.TABLE_EXAM_DOWNLOAD_URI, EAXMDOWNLOAD_PROJECTION, strWhere, null, null);
			// A null cursor counts as not downloaded, and the finally block still closes the
			// cursor after either return.
			if (cursor != null && cursor.getCount() > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		finally
		{
			closeCursor(cursor);
		}
	}
	
	
	//插入和更新用户帐号信息
	public void insertOrUpdateAccount(AccountInfo accountInfo, long lastTime, int isAutoLogin)
	{
		Cursor cursor = null;
		ContentResolver resolver = mContext.getContentResolver(); 
		 
		try
		{
			String strWhere = AccountColumns.USER_NAME + " = ?";
			String[] whereArgs = new String[] { String.valueOf(accountInfo.userName) };
			
			//删除所有的账号表数据
			resolver.delete(ExamProvider.TABLE_ACCOUNT_URI,  null, null);
			
			//查询
			cursor  = resolver.query(ExamProvider.TABLE_ACCOUNT_URI, ACCOUNT_PROJECTION, strWhere,  whereArgs,  null);
			// Because of the unscoped delete above, the table holds at most this one account once
			// the write finishes, and that is the row queryLastUser reads back.
			ContentValues values  = new  ContentValues();
			values.put(AccountColumns.USER_NAME, accountInfo.userName);
			values.put(AccountColumns.PASSWORD, accountInfo.password);
			values.put(AccountColumns.LAST_TIME, lastTime);
			values.put(AccountColumns.IS_AUTO_LOGIN, isAutoLogin);
			values.put(AccountColumns.USER_ID, accountInfo.userId);

			if(cursor != null && cursor.getCount() > 0)
			{
				//更新最近登录用户信息
				resolver.update(ExamProvider.TABLE_ACCOUNT_URI, values, strWhere, whereArgs);
			}
			else
			{
				//插入最近登录用户信息
				resolver.insert(ExamProvider.TABLE_ACCOUNT_URI, values);
			}
			values.clear();
		}
		finally
		{
			closeCursor(cursor);
		}
	}
	
	
	//查询最近登录用户帐号信息，登录时使用
	public AccountInfo queryLastUser()
	{
		Cursor cursor = null;
		ContentResolver resolver = mContext.getContentResolver();
		AccountInfo info = null;
		try
		{
			// Sorting by LAST_TIME descending makes the first row the most recent login. An empty
			// table or any read error leaves info null, which the caller gets back.
			cursor = resolver.query(ExamProvider.TABLE_ACCOUNT_URI, ACCOUNT_PROJECTION, null, null, AccountColumns.LAST_TIME + " DESC");
			if (cursor != null && cursor.getCount() > 0)
			{
				info = new AccountInfo();
				cursor.moveToFirst();
				info.userId =cursor.getInt(cursor.getColumnIndexOrThrow(AccountColumns.USER_ID)); 
				info.userName =cursor.getString(cursor.getColumnIndexOrThrow(AccountColumns.USER_NAME)); 
				info.password =cursor.getString(cursor.getColumnIndexOrThrow(AccountColumns.PASSWORD)); 
				info.lastTime =cursor.getLong(cursor.getColumnIndexOrThrow(AccountColumns.LAST_TIME)); 
				info.isAutoLogin =cursor.getLong(cursor.getColumnIndexOrThrow(AccountColumns.IS_AUTO_LOGIN));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeCursor(cursor);
		}
		return info;
	}
	
	//关闭cursor
	public void closeCursor(Cursor cursor)
	{
		// Accepts null and already-closed cursors, so every finally block can call it even when
		// the query threw before the cursor was assigned.
		if(cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}
	
	//清除所有缓存
	public void clearCache()
	{
		ContentResolver resolver = mContext.getContentResolver();
		SQLiteDatabase db = ExamProvider.mOpenHelper.getReadableDatabase();
		db.beginTransaction();
		try
		{
			//删除所有的试卷下载表数据
			resolver.delete(ExamProvider.TABLE_EXAM_DOWNLOAD_URI,  null, null);
			// Marked successful only when the delete returns without throwing; otherwise the
			// exception is logged and endTransaction ends the transaction without the success
			// mark.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	//用户表
	public static final class AccountColumns
	{
		/**
		 * Account table column names, shared by ACCOUNT_PROJECTION, the where clauses and the
		 * ContentValues keys.
		 */
		public static final String  USER_ID = "user_id";
		public static final String  USER_NAME = "user_name";
		public static final String  PASSWORD = "password";
		public static final String  LAST_TIME = "last_time";
		public static final String	IS_AUTO_LOGIN = "is_auto_login";
	}
	
	//试卷下载表
	public static final class ExamDownloadColumns
	{
		/**
		 * Paper download table column names; USER_ID and EXAM_ID scope each paper to one user and
		 * one area.
		 */
		public static final String  PAPER_ID = "paper_id";
		public static final String  PAPER_CONTENT = "paper_content";
		public static final String  USER_ID = "user_id";
		public static final String  EXAM_ID = "exam_id";
	}
	
}
