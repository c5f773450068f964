/*
 * Each of the five methods dispatches on the same three model classes, ServidorProperties,
 * Servidor and Camera, by exact class equality, and calls the matching proxy's static method or
 * constructor. A class outside that set gets the exception from getMissingProxyClassException
 * instead of a result. The ColumnInfo that validateTable returns is the type that newInstance
 * hands to each proxy constructor. MODEL_CLASSES is the one piece of state, and getModelClasses
 * returns it.
 */
package io.realm;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Routes Realm's calls for each model class of the default module to its proxy. Realm finds this
 * class by name.
 */
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * The fixed set of classes this mediator answers for; each dispatch method below handles
     * exactly these three.
     */
    private static final Set<Class<? extends RealmObject>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmObject>> modelClasses = new HashSet<Class<? extends RealmObject>>();
        modelClasses.add(ServidorProperties.class);
        modelClasses.add(Servidor.class);
        modelClasses.add(Camera.class);
        // Wrapped as unmodifiable, so a caller of getModelClasses cannot add a class that the
        // dispatch methods would then reject.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Table createTable(Class<? extends RealmObject> clazz, ImplicitTransaction transaction) {
        // Class.equals compares identity, so a subclass of a model class does not match here and
        // ends in the exception branch.
        if (clazz.equals(ServidorProperties.class)) {
            return ServidorPropertiesRealmProxy.initTable(transaction);
        } else if (clazz.equals(Servidor.class)) {
            return ServidorRealmProxy.initTable(transaction);
        } else if (clazz.equals(Camera.class)) {
            return CameraRealmProxy.initTable(transaction);
        } else {
            // An unknown class throws rather than returning null, so callers never get a missing
            // table.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmObject> clazz, ImplicitTransaction transaction) {
        if (clazz.equals(ServidorProperties.class)) {
            return ServidorPropertiesRealmProxy.validateTable(transaction);
        } else if (clazz.equals(Servidor.class)) {
            return ServidorRealmProxy.validateTable(transaction);
        } else if (clazz.equals(Camera.class)) {
            return CameraRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmObject> clazz) {
        if (clazz.equals(ServidorProperties.class)) {
            return ServidorPropertiesRealmProxy.getTableName();
        } else if (clazz.equals(Servidor.class)) {
            return ServidorRealmProxy.getTableName();
        } else if (clazz.equals(Camera.class)) {
            return CameraRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmObject> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        if (clazz.equals(ServidorProperties.class)) {
            // clazz.cast gives the generic type E without an unchecked cast; it throws
            // ClassCastException if the proxy is not an instance of clazz.
            return clazz.cast(new ServidorPropertiesRealmProxy(columnInfo));
        } else if (clazz.equals(Servidor.class)) {
            return clazz.cast(new ServidorRealmProxy(columnInfo));
        } else if (clazz.equals(Camera.class)) {
            return clazz.cast(new CameraRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public Set<Class<? extends RealmObject>> getModelClasses() {
        // Returns the same unmodifiable set on every call.
        return MODEL_CLASSES;
    }
}
