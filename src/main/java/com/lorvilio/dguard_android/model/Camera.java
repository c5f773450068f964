package com.lorvilio.dguard_android.model;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * A camera of the server. Realm stores the ones chosen for a server in its ServidorProperties;
 * lists of plain cameras travel in intents.
 */
public class Camera extends RealmObject implements Serializable {

    private String id;

    private String name;

    private String url;

    private String digest;

    /**
     * RTSP address of the live stream; null until it is looked up on the server.
     */
    private String stream_rtsp;

    public Camera() {
    }

    public Camera(String id, String name, String url, String digest) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.digest = digest;
    }

    /**
     * A plain copy of the camera, which keeps no tie to a Realm, e.g. to hand a stored camera to
     * another thread.
     */
    public static Camera getNormalInstance(Camera camera) {
        Camera c = new Camera(camera.getId(), camera.getName(), camera.getUrl(), camera.getDigest());
        c.setStream_rtsp(camera.getStream_rtsp());
        return c;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getStream_rtsp() {
        return stream_rtsp;
    }

    public void setStream_rtsp(String stream_rtsp) {
        this.stream_rtsp = stream_rtsp;
    }
}
