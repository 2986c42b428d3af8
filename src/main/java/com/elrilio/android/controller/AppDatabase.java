/*
 * Abstract database whose subclass, AppDatabase_Impl, supplies the AccountDao.
 */
package com.elrilio.android.controller;

import a.a.c.b.f;

import app.client.core.data.db.AccountDao;

public abstract class AppDatabase extends f {
    public abstract AccountDao getAccountDao();
}
