/*
 * Reads and sets the server's alarm arming state with two CGI calls made for the stored server and
 * activity, and turns each plain text reply into a boolean. A NetworkException thrown by
 * NetworkUtils reaches the caller.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AlarmeBusiness {
	private Servidor server;
	private Activity context;

	public AlarmeBusiness(Servidor server, Activity context) {
		super();
		this.server = server;
		this.context = context;
	}

	public boolean isEnabled() throws NetworkException {
		String result = NetworkUtils.executeRequest(server, context, "getAlarmArmed.cgi");
		// Only the exact reply "true" counts as armed, so "True" or "true " gives false.
		return result.equals("true");
	}

	public boolean changeState(boolean state) throws NetworkException {
		Map<String, String> params = new HashMap<>();
		// The flag is sent as the text "true" or "false". The result only says whether the server
		// answered exactly "OK".
		params.put("armed", ""+state);

		String result = NetworkUtils.executeRequest(server, context, "setAlarmArmed.cgi", params);
		return result.equals("OK");
	}
}
