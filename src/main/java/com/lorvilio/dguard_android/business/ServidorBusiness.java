/*
 * Keeps track of which server is current and reads and writes its stored data in Realm.
 * setCurrentInstance writes the server id into a static field that all instances share.
 * getCurrentInstance, getProperties and the save methods look their records up by that id, so it
 * must be set before they are called. getHeaders builds the request headers, and compareVersions
 * compares the server's reported version with a given one.
 */
package com.lorvilio.dguard_android.business;

import android.content.Context;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.SessionManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.Map;

public class ServidorBusiness {

    public static final String USER_AGENT_HEADER_NAME = "User-Agent";

    private String userAgentHeaderValue = "DGuard-Android";
    private Servidor servidor;
    private Context applicationContext;
    /**
     * Static, so a single current server id applies to every instance. It stays null until
     * setCurrentInstance is called.
     */
    private static String id_server;

    public ServidorBusiness(Context mContext) {
        applicationContext = mContext;
    }


    public String getUserAgent() {
        return this.userAgentHeaderValue;
    }

    public void setUserAgent(String userAgentHeaderValue) {
        this.userAgentHeaderValue = userAgentHeaderValue;
    }


    public Servidor getServidor() {
        return servidor;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Builds a new instance on every call. refresh brings the Realm up to date before the lookup,
     * and servidor stays null when no server has the stored id.
     */
    public static ServidorBusiness getCurrentInstance(Context context){
        ServidorBusiness s  = new ServidorBusiness(context);
        Realm realm = new DatabaseManager(s.getApplicationContext()).getRealm();
        realm.refresh();
        s.servidor = realm.where(Servidor.class).equalTo("id", id_server).findFirst();
        return s;
    }

    public static void setCurrentInstance(String id){
        id_server = id;
    }


    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(ServidorBusiness.USER_AGENT_HEADER_NAME, this.getUserAgent());

        // A Cookie header is added only when SessionManager holds a session.
        if(!SessionManager.isEmpty()){
            headers.put("Cookie", SessionManager.getInstance().getSession());
        }

        return headers;
    }

    /**
     * The Realm is closed in the finally block whether the lookup succeeds or throws.
     */
    public ServidorProperties getProperties() {
        Realm realm = new DatabaseManager(this.getApplicationContext()).getRealm();
        ServidorProperties propertie;
        try {
            propertie = realm.where(ServidorProperties.class).equalTo("serverId",id_server).findFirst();

            // On the first call for a server, a record is created with 8 cameras and an empty
            // selection.
            if (propertie == null) {
                realm.beginTransaction();

                propertie = realm.createObject(ServidorProperties.class);
                propertie.setAmountOfCameras(8);
                propertie.setServerId(id_server);
                propertie.setSelectedCameras(new RealmList<Camera>());

                realm.commitTransaction();
            }

        }finally {
            if (realm != null) {
                realm.close();
            }
        }


        return propertie;
    }


    /**
     * getProperties must already have created the record; otherwise prop is null and the setter
     * throws.
     */
    public void saveAmountOfCameras(int amount) {
        Realm realm = new DatabaseManager(this.getApplicationContext()).getRealm();

        ServidorProperties prop  = realm.where(ServidorProperties.class).equalTo("serverId",id_server).findFirst();

        realm.beginTransaction();
        prop.setAmountOfCameras(amount);
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Replaces the stored selection: the list is cleared and refilled inside one transaction.
     */
    public void saveSelectedCameras(RealmList<Camera> selectedCameras) {

        Realm realm = new DatabaseManager(this.getApplicationContext()).getRealm();
        ServidorProperties prop  = realm.where(ServidorProperties.class).equalTo("serverId",id_server).findFirst();

        realm.beginTransaction();
        prop.getSelectedCameras().clear();

        for (Camera cam : selectedCameras) {
            // A new managed Camera is created for each input rather than adding the given object,
            // and the four fields are copied into it.
            Camera camera = realm.createObject(Camera.class);
            camera.setId(cam.getId());
            camera.setName(cam.getName());
            camera.setUrl(cam.getUrl());
            camera.setDigest(cam.getDigest());

            prop.getSelectedCameras().add(camera);
        }

        realm.commitTransaction();
        realm.close();

    }

    /**
     * The version is the second space-separated word of getSistemaOem, so "Name 7.2.1" gives
     * "7.2.1". Compared with "7.2", the third parts are 1 and 0, so the method returns 1. A
     * non-numeric part throws NumberFormatException.
     */
    public int compareVersions(String version) throws Exception {
        String v1 = this.getServidor().getSistemaOem().split(" ")[1];
        String v2 = version;

        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int length = Math.max(vals1.length, vals2.length);
        // compare part by part numerically; missing parts count as zero
        for (int i = 0; i < length; i++) {
            int part1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
            int part2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
            if (part1 > part2) {
                return 1;
            }
            if (part1 < part2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The lookup and the port change run inside one transaction, as Realm requires for any change
     * to a managed object.
     */
    public void savePortRtsp(Context context, int port){
        ServidorBusiness servidorBusiness = new ServidorBusiness(context);

        Realm realm = new DatabaseManager(this.getApplicationContext()).getRealm();
        realm.beginTransaction();
        servidorBusiness.servidor = realm.where(Servidor.class).equalTo("id",id_server).findFirst();
        servidorBusiness.servidor.setPorta_rtsp(port);
        realm.commitTransaction();
        realm.close();

    }


}
