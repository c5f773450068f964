/*
 * Helps browse a camera's recorded images. getDaysWithImages asks the server which days have
 * images. The URL builders turn a camera, date, hour and quality into links for a recorded image
 * or for the next image. Only getDaysWithImages goes over the network; the URL methods just build
 * strings and leave the download to the caller.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PesquisaBusiness {
    private Servidor server;
    private Activity mContext;

    public PesquisaBusiness(Servidor server, Activity mContext) {
        this.server = server;
        this.mContext = mContext;
    }

    public List<String> getDaysWithImages(Camera camera) throws NetworkException {
        List<String> daysList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("camera", camera.getId());
        // The reply holds "&"-separated days, and each one is copied into the list as received.
        String daysString = NetworkUtils.executeRequest(this.server, mContext, "player/getdiascomimagens.cgi", params);
        Iterable<String> days = NetworkUtils.ampersandSplitter.split(daysString);

        for (String day : days) {
            daysList.add(day);
        }

        return daysList;
    }

    public String getUrlForImageDownload(Camera cam, String date, String quality, String hour) {
        return getURL(cam, date, quality, hour, "player/getimagem.cgi");
    }

    public String getUrlForProximaImageDownload(Camera cam, String quality, String date, String hour) {
        Map<String, String> params = new HashMap<>();
        params.put("camera", cam.getId());
        // The percent sign is stripped, so a quality of "75%" is sent as "75".
        params.put("qualidade", quality.replace("%", ""));

        return NetworkUtils.getUrl(this.server, NetworkUtils.getCgiNameWithServidor(this.server, "player/getproxima.cgi"),
                params);
    }

    /**
     * Separators are replaced with hyphens: a date "d/m/y" is sent as "d-m-y" and an hour
     * "14:30:00" as "14-30-00".
     */
    private String getURL(Camera cam, String date, String quality, String hour, String cgiName) {
        Map<String, String> params = new HashMap<>();
        params.put("camera", cam.getId());
        params.put("qualidade", quality.replace("%", ""));
        params.put("data", date.replace("/", "-"));
        params.put("hora", hour.replace(":", "-"));

        return NetworkUtils.getUrl(this.server, NetworkUtils.getCgiNameWithServidor(this.server, cgiName), params);
    }

}
