/*
 * Stand-in for Realm's io.realm.internal.ImplicitTransaction and the shared group behind it (native
 * core, not served for the 0.8x line): the tables and schema version of one Realm file, held once
 * in memory for every Realm of that path on any thread. commit() writes them to the file, and the
 * first open after every Realm of the path was closed reads them back from it.
 */
package io.realm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction {

    /**
     * Version of a file that was never written; Realm creates its tables on first open.
     */
    public static final long UNVERSIONED = -1;

    private static final Map<String, ImplicitTransaction> openFiles = new HashMap<String, ImplicitTransaction>();

    private final String path;
    private long version = UNVERSIONED;
    private Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private int openCount;

    private ImplicitTransaction(String path) {
        this.path = path;
    }

    /**
     * Counts one more Realm on the group of this path: the one already in memory, or else the one
     * read from its file (an empty one when there is no file yet). close() releases it, and the
     * last close drops the group from memory.
     */
    @SuppressWarnings("unchecked")
    public static synchronized ImplicitTransaction open(String path) {
        ImplicitTransaction transaction = openFiles.get(path);
        if (transaction == null) {
            transaction = new ImplicitTransaction(path);
            File file = new File(path);
            if (file.exists()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try {
                        transaction.version = in.readLong();
                        transaction.tables = (Map<String, Table>) in.readObject();
                    } finally {
                        in.close();
                    }
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Could not read the Realm file " + path, e);
                }
            }
            openFiles.put(path, transaction);
        }
        transaction.openCount++;
        return transaction;
    }

    public void close() {
        synchronized (ImplicitTransaction.class) {
            openCount--;
            if (openCount == 0 && openFiles.get(path) == this) {
                openFiles.remove(path);
            }
        }
    }

    public synchronized void commit() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeLong(version);
                out.writeObject(tables);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + path, e);
        }
    }

    public String getPath() {
        return path;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Creates the table when it does not exist yet.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }
}
