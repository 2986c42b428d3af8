package com.elrilio.android.controller;

import a.a.c.a.c_2;
import a.a.c.b.d_2;
import a.a.c.b.g;

import android.content.Context;
import android.database.Cursor;

import app.client.core.data.db.AccountDao;
import app.client.core.data.db.AccountDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed
     * AccountDao_Impl.
     */
    public volatile AccountDao _accountDao;

    @Override
    public c_2 a(a.a.c.b.a_2 configuration) {
        g openHelper = new g(configuration, new g.a_2(3) {
            @Override
            public void a(a.a.c.a.b_2 db) {
                ((a.a.c.a.f.a_2) db).b.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`id` TEXT NOT NULL, `username` TEXT, `password` TEXT, `url` TEXT, `encKey` TEXT, `isShared` INTEGER NOT NULL, `title` TEXT, PRIMARY KEY(`id`))");
                a.a.c.a.f.a_2 frameworkDb = (a.a.c.a.f.a_2) db;
                frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, overwriting an
                // earlier hash instead of failing on the primary key.
                frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"29c82f3cb74d6c1877816a5e5bd98e54\")");
            }

            @Override
            public void b(a.a.c.a.b_2 db) {
                ((a.a.c.a.f.a_2) db).b.execSQL("DROP TABLE IF EXISTS `Account`");
            }

            // Compares the expected Account schema with the one found in the database.
            @Override
            public void c(a.a.c.a.b_2 db) {
                HashMap<String, a.a.c.b.k.a_2.a_3> hashMap = new HashMap<>(7);
                hashMap.put("id", new a.a.c.b.k.a_2.a_3("id", "TEXT", true, 1));
                hashMap.put("username", new a.a.c.b.k.a_2.a_3("username", "TEXT", false, 0));
                hashMap.put("password", new a.a.c.b.k.a_2.a_3("password", "TEXT", false, 0));
                hashMap.put("url", new a.a.c.b.k.a_2.a_3("url", "TEXT", false, 0));
                hashMap.put("encKey", new a.a.c.b.k.a_2.a_3("encKey", "TEXT", false, 0));
                hashMap.put("isShared", new a.a.c.b.k.a_2.a_3("isShared", "INTEGER", true, 0));
                hashMap.put("title", new a.a.c.b.k.a_2.a_3("title", "TEXT", false, 0));
                // The expected table declares no foreign keys and no indices, given as empty sets
                // rather than null.
                a.a.c.b.k.a_2 expected = new a.a.c.b.k.a_2("Account", hashMap,
                        new HashSet<a.a.c.b.k.a_2.b_2>(0), new HashSet<a.a.c.b.k.a_2.d_2>(0));
                String str = "PRAGMA table_info(`";
                a.a.c.a.f.a_2 frameworkDb = (a.a.c.a.f.a_2) db;
                Cursor cursor = frameworkDb.a(new StringBuilder(str).append("Account").append("`)").toString());
                Map<String, a.a.c.b.k.a_2.a_3> hashMap2 = new HashMap<>();
                try {
                    // If the cursor has no columns, hashMap2 stays empty and cannot match the
                    // seven expected entries.
                    if (cursor.getColumnCount() > 0) {
                        int columnIndex = cursor.getColumnIndex("name");
                        int columnIndex2 = cursor.getColumnIndex("type");
                        int columnIndex3 = cursor.getColumnIndex("notnull");
                        int columnIndex4 = cursor.getColumnIndex("pk");
                        while (cursor.moveToNext()) {
                            String string = cursor.getString(columnIndex);
                            // In SQLite's table_info, pk is the 1-based position in the primary
                            // key, or 0 for columns outside it, and notnull is turned into the
                            // boolean flag.
                            hashMap2.put(string, new a.a.c.b.k.a_2.a_3(string, cursor.getString(columnIndex2), cursor.getInt(columnIndex3) != 0, cursor.getInt(columnIndex4)));
                        }
                    }
                } finally {
                    cursor.close();
                }
                Set<a.a.c.b.k.a_2.b_2> hashSet = new HashSet<>();
                cursor = frameworkDb.a(new StringBuilder("PRAGMA foreign_key_list(`").append("Account").append("`)").toString());
                try {
                    int columnIndex5 = cursor.getColumnIndex("id");
                    int columnIndex6 = cursor.getColumnIndex("seq");
                    int columnIndex7 = cursor.getColumnIndex("table");
                    int columnIndex8 = cursor.getColumnIndex("on_delete");
                    int columnIndex9 = cursor.getColumnIndex("on_update");
                    List<a.a.c.b.k.a_2.c_2> mappings = a.a.c.b.k.a_2.a(cursor);
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        // SQLite numbers the columns of a multi-column foreign key by seq, so seq
                        // 0 occurs once per key and each key is added once, with its column lists
                        // gathered from every mapping sharing its id.
                        if (cursor.getInt(columnIndex6) == 0) {
                            int id = cursor.getInt(columnIndex5);
                            List<String> columns = new ArrayList<>();
                            List<String> referencedColumns = new ArrayList<>();
                            for (a.a.c.b.k.a_2.c_2 mapping : mappings) {
                                if (mapping.b == id) {
                                    columns.add(mapping.d);
                                    referencedColumns.add(mapping.e);
                                }
                            }
                            hashSet.add(new a.a.c.b.k.a_2.b_2(cursor.getString(columnIndex7), cursor.getString(columnIndex8), cursor.getString(columnIndex9), columns, referencedColumns));
                        }
                    }
                } finally {
                    cursor.close();
                }
                cursor = frameworkDb.a(new StringBuilder("PRAGMA index_list(`").append("Account").append("`)").toString());
                // Stays null if index_list lacks an expected column or any index fails to load.
                Set<a.a.c.b.k.a_2.d_2> indices = null;
                try {
                    int columnIndex10 = cursor.getColumnIndex("name");
                    int columnIndex11 = cursor.getColumnIndex("origin");
                    int columnIndex12 = cursor.getColumnIndex("unique");
                    if (columnIndex10 != -1 && columnIndex11 != -1 && columnIndex12 != -1) {
                        Set<a.a.c.b.k.a_2.d_2> readIndices = new HashSet<>();
                        boolean complete = true;
                        while (cursor.moveToNext()) {
                            // Only origin "c" indices, those made by CREATE INDEX, are compared;
                            // indices SQLite creates for UNIQUE or PRIMARY KEY constraints are
                            // skipped.
                            if (!"c".equals(cursor.getString(columnIndex11))) {
                                continue;
                            }
                            a.a.c.b.k.a_2.d_2 index = a.a.c.b.k.a_2.a(frameworkDb, cursor.getString(columnIndex10), cursor.getInt(columnIndex12) == 1);
                            // A null index stops the loop and leaves complete false, so a partly
                            // read set is never assigned to indices.
                            if (index == null) {
                                complete = false;
                                break;
                            }
                            readIndices.add(index);
                        }
                        if (complete) {
                            indices = readIndices;
                        }
                    }
                } finally {
                    cursor.close();
                }
                a.a.c.b.k.a_2 found = new a.a.c.b.k.a_2("Account", hashMap2, hashSet, indices);
                // The exception carries both schema descriptions and propagates out of c.
                if (!expected.equals(found)) {
                    throw new IllegalStateException("Migration didn't properly handle Account(com.elrilio.android.model.db.Account).\n Expected:\n"
                            + expected + "\n Found:\n" + found);
                }
            }
        }, "29c82f3cb74d6c1877816a5e5bd98e54");
        // A null context throws IllegalArgumentException before any helper is created; str is
        // passed on unchecked.
        Context context = configuration.b;
        String str = configuration.c;
        if (context != null) {
            // configuration.a is cast, so any other type throws ClassCastException.
            return ((a.a.c.a.f.c_2) configuration.a).a(new c_2.b_2(context, str, openHelper));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public d_2 c() {
        return new d_2(this, "Account");
    }

    @Override
    public AccountDao getAccountDao() {
        // The first read skips the lock once the DAO exists; the second check inside the lock
        // keeps two racing threads from each building an AccountDao_Impl.
        if (this._accountDao != null) {
            return this._accountDao;
        }
        synchronized (this) {
            if (this._accountDao == null) {
                this._accountDao = new AccountDao_Impl(this);
            }
        }
        return this._accountDao;
    }
}
