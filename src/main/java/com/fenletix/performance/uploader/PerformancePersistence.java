/*
 * Keeps performance records in a local SQLite table as a FIFO queue: each record is a Map stored
 * as one JSON text row, so the table needs no column per key. append writes a batch and trims the
 * table to the newest MAX_ROWS rows inside one transaction. readFirst returns the oldest rows
 * without deleting them, and removeFirst deletes the same head of the queue once a caller is done
 * with it. Every public method is synchronized on the instance and shares the one DbHelper.
 * Failures are logged and swallowed rather than thrown to the caller.
 */
package com.fenletix.performance.uploader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenletix.core.util.log.GSLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 性能数据 SQLite 持久化层
 * <p>
 * 表结构（perf_queue）：
 * <pre>
 * id       INTEGER PRIMARY KEY AUTOINCREMENT  -- 单调递增，FIFO 顺序依据
 * payload  TEXT NOT NULL                      -- 单条性能数据的 JSON Map（字符串化）
 * </pre>
 * <p>
 * 设计要点：
 * <ul>
 *   <li>FIFO 由 id 自增保证，读取按 {@code id ASC} 取前 n 条，删除用 {@code WHERE id IN (SELECT ... LIMIT n)}；
 *   <li>用 JSON 字符串持久化 Map，不对每个 key 建列；
 *   <li>所有公开方法均为 synchronized；
 *   <li>容量上限 {@link #MAX_ROWS}：超出后丢最旧的行。
 * </ul>
 */
public class PerformancePersistence {

    /**
     * Failures are logged as warnings under TAG, while progress lines for writing, reading and
     * deleting go to UPLOAD_TAG.
     */
    private static final String TAG = "GSPerformance";
    private static final String UPLOAD_TAG = "GSPerf.Upload";

    private static final String DB_NAME = "gs_performance.db";
    /**
     * onUpgrade only acts when oldVersion is below 2, so raising this number without adding a
     * branch there leaves the table unchanged.
     */
    private static final int DB_VERSION = 2;

    private static final String TABLE = "perf_queue";
    private static final String COL_ID = "id";
    private static final String COL_DATA = "payload";

    /** 单库上限条目。超出后保留最新数据、丢最旧数据 */
    private static final int MAX_ROWS = 100_000;

    /**
     * All public methods lock on this instance, so two PerformancePersistence objects opened on
     * the same database file are not serialized against each other.
     */
    private final DbHelper dbHelper;

    public PerformancePersistence(Context context) {
        this.dbHelper = new DbHelper(context);
    }

    /**
     * 批量写入新数据到队列尾部，事务包裹，超出容量自动丢最旧。
     *
     * @param items 待写入数据列表（每条是 Map&lt;String,Object&gt;）；空表 / null 静默忽略
     */
    public synchronized void append(List<Map<String, Object>> items) {
        // Returns before any database is opened, so an empty batch costs nothing.
        if (items == null || items.isEmpty()) {
            return;
        }
        GSLogger.d(UPLOAD_TAG, "[入库] 开始事务写入 " + items.size() + " 条");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The inserts and the trim commit together. If anything throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back the whole batch, which is then lost and only
        // logged.
        db.beginTransaction();
        try {
            for (Map<String, Object> item : items) {
                ContentValues cv = new ContentValues(1);
                // mapToJson never throws. An item that cannot be converted, including a null item,
                // is stored as "{}" instead of aborting the batch.
                cv.put(COL_DATA, mapToJson(item));
                db.insert(TABLE, null, cv);
            }
            // The trim runs after the inserts, so the cap includes the new rows. With 99,998 rows
            // and a batch of 5 there are 100,003 rows, and the 3 oldest are deleted before commit.
            trimIfNeeded(db);
            db.setTransactionSuccessful();
            GSLogger.d(UPLOAD_TAG, "[入库] 事务提交成功，共写入 " + items.size() + " 条");
        } catch (Throwable t) {
            GSLogger.w(TAG, "persist append failed: " + t.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 从队列头部删除前 n 条。
     * <p>
     * 实现：单条 DELETE {@code WHERE id IN (SELECT id ... ORDER BY id ASC LIMIT ?)}，
     * 子查询选出最旧的 n 条 {@code id}。
     *
     * @param n 期望删除的条数；小于等于 0 静默忽略；超过当前总数会删光
     */
    public synchronized void removeFirst(int n) {
        // Zero or negative n is a no-op. A value larger than the row count deletes every row.
        if (n <= 0) {
            return;
        }
        GSLogger.d(UPLOAD_TAG, "[删除] 从 SQLite 删除已上传 " + n + " 条");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // This is one statement and so atomic without an explicit transaction. The subquery
            // picks the n smallest ids, which are the same rows readFirst(n) returned, as long as
            // nothing deleted rows in between.
            db.execSQL(
                    "DELETE FROM " + TABLE + " WHERE " + COL_ID + " IN (" +
                            "SELECT " + COL_ID + " FROM " + TABLE +
                            " ORDER BY " + COL_ID + " ASC LIMIT ?)",
                    new Object[] { n });
        } catch (Throwable t) {
            GSLogger.w(TAG, "persist removeFirst failed: " + t.getMessage());
        }
    }

    /**
     * 从队列头部读取前 n 条（FIFO），不删除。
     *
     * @param n 读取条数；小于等于 0 返回空列表
     * @return 按插入顺序排列的 Map 列表，反序列化失败的单行会被跳过（不影响后续行）
     */
    public synchronized List<Map<String, Object>> readFirst(int n) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (n <= 0) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Ordering by id gives insertion order because AUTOINCREMENT never reuses an id. The
            // limit is passed as a string, as the query API expects.
            cursor = db.query(
                    TABLE,
                    new String[] { COL_DATA },
                    null, null, null, null,
                    COL_ID + " ASC",
                    String.valueOf(n));
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                try {
                    // A malformed row is skipped but not deleted, so the result can hold fewer
                    // than n maps even when n rows exist, and that row stays at the head of the
                    // queue.
                    Map<String, Object> map = jsonToMap(new JSONObject(json));
                    result.add(map);
                } catch (Throwable t) {
                    // 损坏的行跳过；不影响同批其他行
                    GSLogger.w(TAG, "persist skip malformed row: " + t.getMessage());
                }
            }
            GSLogger.d(UPLOAD_TAG, "[读取] 从 SQLite 读取 " + result.size()
                    + " 条（请求 " + n + " 条）");
        } catch (Throwable t) {
            // If the query or the iteration fails, the maps collected so far are still returned,
            // possibly an empty list.
            GSLogger.w(TAG, "persist readFirst failed: " + t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * @return 当前未上传条数；异常时返回 0
     */
    public synchronized int count() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            if (cursor.moveToFirst()) {
                // The result is 0 both on error and on an empty table, so callers cannot tell the
                // two apart.
                return cursor.getInt(0);
            }
        } catch (Throwable t) {
            GSLogger.w(TAG, "persist count failed: " + t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 清空表。
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Removes all rows. AUTOINCREMENT still keeps its counter, so later ids continue above
            // the old ones and FIFO order holds.
            db.delete(TABLE, null, null);
        } catch (Throwable t) {
            GSLogger.w(TAG, "persist clear failed: " + t.getMessage());
        }
    }

    /**
     * 关闭底层 DbHelper。
     */
    public synchronized void close() {
        try {
            dbHelper.close();
        } catch (Throwable ignore) {
            // 关闭失败时吞掉异常
        }
    }

    // ====================== 内部实现 ======================

    /**
     * 容量保护：删除除最新 {@link #MAX_ROWS} 条以外的全部行。
     */
    private void trimIfNeeded(SQLiteDatabase db) {
        try {
            // Keeps the MAX_ROWS rows with the highest ids and deletes the rest. The bound
            // parameter limits the subquery, so with 100,000 rows or fewer nothing is deleted.
            db.execSQL(
                    "DELETE FROM " + TABLE + " WHERE " + COL_ID + " NOT IN (" +
                            "SELECT " + COL_ID + " FROM " + TABLE +
                            " ORDER BY " + COL_ID + " DESC LIMIT ?)",
                    new Object[] { MAX_ROWS });
        } catch (Throwable t) {
            // trim 失败不影响主流程，吞掉
            GSLogger.w(TAG, "persist trim failed: " + t.getMessage());
        }
    }

    /**
     * Map → JSON 字符串。嵌套的 Map/List 递归转换，null 值跳过；失败时返回 "{}"。
     */
    private static String mapToJson(Map<String, Object> map) {
        try {
            // Any failure, such as a null map or a key that cannot be put, collapses to "{}" so
            // that append can continue.
            return mapToJsonObject(map).toString();
        } catch (Throwable t) {
            return "{}";
        }
    }

    private static JSONObject mapToJsonObject(Map<String, Object> map) throws Exception {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // A nested Map is assumed to have String keys through an unchecked cast. A null value
            // is left out, so the key is absent when the row is read back.
            if (value instanceof Map) {
                obj.put(entry.getKey(), mapToJsonObject((Map<String, Object>) value));
            } else if (value instanceof List) {
                obj.put(entry.getKey(), listToJsonArray((List<?>) value));
            } else if (value != null) {
                // String / Number / Boolean 等基础类型：JSONObject.put 接受任意 Object
                obj.put(entry.getKey(), value);
            }
        }
        return obj;
    }

    private static JSONArray listToJsonArray(List<?> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (Object item : list) {
            // Only Map elements are converted here. A List nested directly inside a List reaches
            // arr.put unconverted, and null elements are dropped, which shifts the later indices
            // down.
            if (item instanceof Map) {
                arr.put(mapToJsonObject((Map<String, Object>) item));
            } else if (item != null) {
                arr.put(item);
            }
        }
        return arr;
    }

    /**
     * JSON → Map。JSONObject/JSONArray 递归反解，其余值原样放入，
     * 与 {@link #mapToJsonObject} 对偶。
     */
    private static Map<String, Object> jsonToMap(JSONObject obj) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values other than objects and arrays are placed unconverted, so a JSON null comes
            // back as the JSONObject.NULL sentinel and not as a Java null.
            Object value = obj.get(key);
            if (value instanceof JSONObject) {
                map.put(key, jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.put(key, jsonToList((JSONArray) value));
            } else {
                // String / Number / Boolean / NULL
                map.put(key, value);
            }
        }
        return map;
    }

    private static List<Object> jsonToList(JSONArray arr) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            Object value = arr.get(i);
            if (value instanceof JSONObject) {
                list.add(jsonToMap((JSONObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    // ====================== DbHelper ======================

    private static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // 打开 WAL 模式：写入不阻塞读
            db.enableWriteAheadLogging();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            COL_DATA + " TEXT NOT NULL" +
                            ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // CREATE TABLE IF NOT EXISTS makes this a no-op for a database that already has the
            // table, and existing rows are kept.
            if (oldVersion < 2) {
                // 旧版本库缺表时补建（CREATE TABLE IF NOT EXISTS）
                onCreate(db);
            }
        }
    }
}
