/*
 * Stand-in for Realm's io.realm.Realm of the 0.8x line (not served, and its native core cannot
 * load on the JVM). Each thread gets one counted instance per file, as Realm does: getInstance
 * hands the same one out again and close only ends it when its count reaches zero. Its data lives
 * in the file's ImplicitTransaction, shared by every thread and written on commitTransaction.
 * Objects handed out are the generated proxies, so their getters and setters work on the rows.
 */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

public final class Realm {

    private static final ThreadLocal<Map<ImplicitTransaction, Realm>> localRealms = new ThreadLocal<Map<ImplicitTransaction, Realm>>() {
        @Override
        protected Map<ImplicitTransaction, Realm> initialValue() {
            return new HashMap<ImplicitTransaction, Realm>();
        }
    };

    private final RealmConfiguration configuration;
    private final ImplicitTransaction transaction;
    private final Map<ImplicitTransaction, Realm> threadRealms;
    private final Map<Class<? extends RealmObject>, ColumnInfo> columnIndices = new HashMap<Class<? extends RealmObject>, ColumnInfo>();
    int referenceCount;

    /**
     * A new file gets the tables of every model class. A file of another schema version is first
     * brought up to date by the configured migration; without one that is a
     * RealmMigrationNeededException. Then every proxy checks its table.
     */
    private Realm(RealmConfiguration configuration, ImplicitTransaction transaction, Map<ImplicitTransaction, Realm> threadRealms) {
        this.configuration = configuration;
        this.transaction = transaction;
        this.threadRealms = threadRealms;
        RealmProxyMediator mediator = configuration.getSchemaMediator();
        boolean commitNeeded = transaction.getVersion() != configuration.getSchemaVersion();
        if (transaction.getVersion() == ImplicitTransaction.UNVERSIONED) {
            for (Class<? extends RealmObject> modelClass : mediator.getModelClasses()) {
                mediator.createTable(modelClass, transaction);
            }
        } else if (commitNeeded) {
            if (configuration.getMigration() == null) {
                throw new RealmMigrationNeededException(configuration.getPath(), "RealmMigration must be provided");
            }
            configuration.getMigration().migrate(new DynamicRealm(transaction), transaction.getVersion(), configuration.getSchemaVersion());
        }
        transaction.setVersion(configuration.getSchemaVersion());
        for (Class<? extends RealmObject> modelClass : mediator.getModelClasses()) {
            columnIndices.put(modelClass, mediator.validateTable(modelClass, transaction));
        }
        if (commitNeeded) {
            transaction.commit();
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        ImplicitTransaction transaction = ImplicitTransaction.open(configuration.getPath());
        Map<ImplicitTransaction, Realm> threadRealms = localRealms.get();
        Realm realm = threadRealms.get(transaction);
        if (realm == null) {
            realm = new Realm(configuration, transaction, threadRealms);
            threadRealms.put(transaction, realm);
        }
        realm.referenceCount++;
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /**
     * Every thread works on the same tables, so there is nothing to lock or to catch up on.
     */
    public void beginTransaction() {
        checkIfValid();
    }

    public void commitTransaction() {
        checkIfValid();
        transaction.commit();
    }

    public void refresh() {
        checkIfValid();
    }

    public void close() {
        referenceCount--;
        if (referenceCount == 0) {
            threadRealms.remove(transaction);
        }
        transaction.close();
    }

    public String getPath() {
        return configuration.getPath();
    }

    void checkIfValid() {
        if (referenceCount <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        E result = configuration.getSchemaMediator().newInstance(clazz, getColumnInfo(clazz));
        result.row = getTable(clazz).getUncheckedRow(rowIndex);
        result.realm = this;
        return result;
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable(configuration.getSchemaMediator().getTableName(clazz));
    }

    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        return columnIndices.get(clazz);
    }
}
