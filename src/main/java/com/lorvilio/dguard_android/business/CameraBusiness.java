/*
 * Lists the cameras of a server or of one layout, and builds the URLs for snapshots and RTSP
 * streams. Both listing methods share a private listAll. For a cloud server it takes the list from
 * NetworkUtils; otherwise it calls a CGI whose reply holds "&"-joined key=value pairs and turns
 * each pair into a Camera. realmToList copies Realm cameras into plain objects. getPathStreamRtsp
 * followed by getFullRtspStream turns a camera id into a full RTSP address.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraBusiness {
	private Activity context;
	private Servidor server;

	public CameraBusiness(Servidor server, Activity ctx) {
		this.server = server;
		this.context = ctx;
	}

	public ArrayList<Camera> listAll() throws NetworkException {
		return this.listAll("camerasnomes.cgi", null);
	}

	/**
	 * The cloud branch uses neither cgiName nor params; only the other branch sends them.
	 */
	private ArrayList<Camera> listAll(String cgiName, Map<String,String> params) throws NetworkException {
		ArrayList<Camera> list = new ArrayList<>();
		if (NetworkUtils.isCloud(this.server,this.context)) {
			list = NetworkUtils.getCamerasCloud(this.server, context);
		} else {
			String result = NetworkUtils.executeRequest(server, context, cgiName, params);
			if (!TextUtils.isEmpty(result)) {
				// For example, the reply "1=Front&2=Back" splits into "1=Front" and "2=Back", and
				// each of these becomes one camera.
				List<String> iterable = NetworkUtils.ampersandSplitter.splitToList(result);
				if (iterable == null || iterable.isEmpty()) {
					return list;
				}

				for (String temp : iterable) {
					List<String> subParts = NetworkUtils.equalSignSplitter.splitToList(temp);
					// An entry that does not split into exactly two parts is skipped, so the rest
					// of the list is still returned. The two parts are passed to the constructor
					// together with two empty strings.
					if (subParts.size() == 2) {
						list.add(new Camera(subParts.get(0), subParts.get(1),"",""));
					}
				}
			}
		}
		return list;
	}
	
	public ArrayList<Camera> listByLayoutName(String layoutName)throws NetworkException{
		Map<String,String> params = new HashMap<>();
		params.put("layoutname", layoutName);
		return this.listAll("getcameraslayout.cgi",params);
	}

	/**
	 * Each camera is rebuilt field by field with new Camera(), so the returned list holds
	 * unmanaged objects. Only the id, name, url and digest are carried over.
	 */
	public ArrayList<Camera> realmToList(RealmList<Camera> list){
		ArrayList<Camera> newList = new ArrayList<>();

		for (Camera camera : list) {
			Camera c = new Camera();
			c.setId(camera.getId());
			c.setName(camera.getName());
			c.setUrl(camera.getUrl());
			c.setDigest(camera.getDigest());
			newList.add(c);
		}

		return newList;
	}

	public String getURL(Camera camera) {
		Map<String, String> params = new HashMap<>();
		params.put("camera", camera.getId());
		params.put("canrepeatimages", "false");
		// nanoTime gives every URL a different value, so a cache between the app and the server
		// cannot hand back an earlier frame.
		params.put("nocache", ("" + System.nanoTime()));


		return NetworkUtils.getUrl(this.server, NetworkUtils.getCgiNameWithServidor(this.server,"camera.cgi"), params);
	}

	public Boolean hasRecording(Camera cam) throws NetworkException{
		Map<String, String> params = new HashMap<>();
		params.put("camera", cam.getId());
		String response = NetworkUtils.executeRequest(this.server,this.context,"cameragetgravacao.cgi",params);
		// The reply is upper-cased before it is compared, so "on" and "On" also count as
		// recording.
		return (response.toUpperCase().equals("ON"));
	}

	public String getPathStreamRtsp(String id_camera) throws NetworkException{
		Map<String, String> params = new HashMap<>();
		params.put("camera", id_camera);
		String response = NetworkUtils.executeRequest(this.server,this.context,"camerartsp.cgi",params);
		// The pattern looks for a slash followed by one word character or a plus sign. A reply
		// without one, such as an empty string, gives null instead of a path.
		Pattern re = Pattern.compile("/[\\w+]",Pattern.CASE_INSENSITIVE);
		Matcher m = re.matcher(response);
		return (m.find())? response:null;
	}

	/**
	 * Takes the path returned by getPathStreamRtsp and has NetworkUtils combine it with the
	 * server's address.
	 */
	public String getFullRtspStream(String streamRtsp){
		return NetworkUtils.getUrlStreamRtsp(this.server, streamRtsp, null);
	}
}
