/*
 * Realm-stored record that ties a server id to the cameras chosen for it and a stored camera
 * count.
 */
package com.lorvilio.dguard_android.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ServidorProperties extends RealmObject {

    private String serverId;

    private RealmList<Camera> selectedCameras;

    /**
     * Stored on its own. Nothing here keeps it in step with the size of selectedCameras.
     */
    private int amountOfCameras;

    public ServidorProperties() {
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public RealmList<Camera> getSelectedCameras() {
        // Creates an empty list on first read, so callers get an empty list instead of null.
        if(selectedCameras == null)
            selectedCameras = new RealmList<>();
        return selectedCameras;
    }

    public void setSelectedCameras(RealmList<Camera> selectedCameras) {
        this.selectedCameras = selectedCameras;
    }

    public int getAmountOfCameras() {
        return amountOfCameras;
    }

    public void setAmountOfCameras(int amountOfCameras) {
        this.amountOfCameras = amountOfCameras;
    }
}
