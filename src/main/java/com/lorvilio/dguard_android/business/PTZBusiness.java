/*
 * Sends pan, tilt, zoom, preset and stop commands for a camera to controleptz.cgi, and reads which
 * PTZ functions and presets the camera offers. Each method builds a parameter map of the camera id
 * plus one command pair, and PTZAction supplies that pair for directional moves. A
 * NetworkException is printed and not passed on. Commands therefore give no result, listPtz splits
 * an empty string, and listPresets returns an empty list.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PTZBusiness {
    /**
     * Each constant pairs a parameter name with the value it sends: LEFT sends pan=esquerda and
     * ZOOM_IN sends zoom=mais.
     */
    public enum PTZAction {
        LEFT(PAN, "esquerda"), RIGHT(PAN, "direita"), UP(TILT, "acima"), DOWN(TILT, "abaixo"), ZOOM_IN(ZOOM, "mais"), ZOOM_OUT(ZOOM, "menos");

        private PTZAction(String key, String value) {
            this.key = key;
            this.value = value;
        }

        String key;
        String value;
    };

    /**
     * The command CGI shared by both move methods and by stop.
     */
    private static String CONTROLE_PTZ = "controleptz.cgi";
    public static final String PAN = "pan";
    public static final String TILT = "tilt";
    public static final String ZOOM = "zoom";
    public static final String PRESET = "preset";

    private Servidor server;
    private Activity context;

    public PTZBusiness(Servidor server, Activity ctx) {
        super();
        this.server = server;
        this.context = ctx;
    }

    public void move(PTZAction action, Camera cam) {
        Map<String, String> params = new HashMap<>();
        params.put("camera", cam.getId());
        // Only one parameter pair is set, so each request moves along a single axis or zoom.
        params.put(action.key, action.value);

        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, params);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    public void move(Preset preset, Camera cam) {
        Map<String, String> params = new HashMap<>();
        params.put("camera", cam.getId());
        // The preset is addressed by its id, not by its name.
        params.put(PRESET, preset.getId());

        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, params);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    public Iterable<String> listPtz(Camera cam) {
        String list = "";
        try {
            Map<String, String> params = new HashMap<>();
            params.put("camera", cam.getId());
            list = NetworkUtils.executeRequest(server, context, "getptzfunctions.cgi", params);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
        // Splitter keeps empty strings here, so an empty or failed reply yields one empty token
        // instead of no tokens, and runs of whitespace produce empty tokens between them.
        return Splitter.on(CharMatcher.whitespace()).split(list);
    }

    public List<Preset> listPresets(Camera cam) {
        Map<String, String> presets = new HashMap<>();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("camera", cam.getId());
            presets = NetworkUtils.executeRequestMap(server, context, "getpresetsnames.cgi", params);
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        List<Preset> temp = new ArrayList<>();
        // Each map entry becomes one Preset, built from its key and its value.
        for (String key : presets.keySet()) {
            temp.add(new Preset(key, presets.get(key)));
        }

        Collections.sort(temp, new Comparator<Preset>() {
            @Override
            public int compare(Preset lhs, Preset rhs) {
                // Ids are compared as integers, so "10" sorts after "2". A non-numeric id throws
                // NumberFormatException during the sort.
                return new Integer(lhs.getId()).compareTo(new Integer(rhs.getId()));
            }
        });

        return temp;
    }

    public void stop(Camera cam) {
        Map<String, String> params = new HashMap<>();
        params.put("camera", cam.getId());
        // A stop request carries only the camera and parar=sim, with no axis.
        params.put("parar", "sim");

        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, params);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

}
