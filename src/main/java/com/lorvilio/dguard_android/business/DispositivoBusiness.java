/*
 * Lists the server's devices and changes the state of one device. listAll splits the CGI reply
 * into "&"-separated records, each holding a "|"-separated name, id, type and state. The id stored
 * here is the one that changeState later sends back.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DispositivoBusiness {
	private Servidor server;
	private Activity context;
	
	public DispositivoBusiness(Servidor server, Activity ctx) {
		this.server = server;
		this.context = ctx;
	}

	public ArrayList<Dispositivo> listAll() throws NetworkException {
		
		ArrayList<Dispositivo> dispositivoItems = new ArrayList<>();
        String result;
		// For example, "Door|{42}|1|0&Gate|{43}|1|1" gives two devices, the first with name
		// "Door", id "42", type "1" and state "0".
		result = NetworkUtils.executeRequest(server, context, "getdispositivos.cgi");
		Iterable<String> dispositivos = NetworkUtils.ampersandSplitter.split(result);
		for (String dispositivo : dispositivos) {
			// Empty fields are dropped and the rest are trimmed. The four values are then read by
			// position, and a record with fewer than four non-empty fields throws
			// NoSuchElementException.
			Iterable<String> atributos = Splitter.on("|").omitEmptyStrings().trimResults().split(dispositivo);
			Dispositivo disp = new Dispositivo();
			Iterator<String> iter = atributos.iterator();
			disp.setName(iter.next());
			// The braces are removed, so "{42}" is stored as "42".
			String id = iter.next().replace("{", "").replace("}", "");
			disp.setId(id);
			disp.setType(iter.next());
			disp.setState(iter.next());
			dispositivoItems.add(disp);
		}
		return dispositivoItems;


	}

    public boolean changeState(Dispositivo disp, String state) throws NetworkException {
		Map<String, String> params = new HashMap<>();
		params.put("id", disp.getId());
		// state is sent unchanged as "Estado". The method returns true only when the reply is
		// exactly "OK".
		params.put("Estado", state);

		String result = NetworkUtils.executeRequest(server, context, "setdispositivo.cgi", params);
		return result.equals("OK");
	}

}
