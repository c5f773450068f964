/*
 * Fetches the server's camera layouts as a map through NetworkUtils.executeRequestMap, wraps each
 * entry in a LayoutCamera and returns the list sorted by name.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class LayoutBusiness {
	private Servidor server;
	private Activity context;

	public LayoutBusiness(Servidor server, Activity ctx) {
		super();
		this.server = server;
		this.context = ctx;
	}

	public ArrayList<LayoutCamera> listAll() throws NetworkException {
		// Each map key is passed as the layout's guid and its value as the second constructor
		// argument.
		HashMap<String, String> temp = NetworkUtils.executeRequestMap(server, context, "layoutslist.cgi", null);
		ArrayList<LayoutCamera> layouts = new ArrayList<>();

		for (Iterator<String> iterator = temp.keySet().iterator(); iterator.hasNext();) {
			String guid = iterator.next();
			layouts.add(new LayoutCamera(guid, temp.get(guid)));
		}

		// A HashMap has no fixed order, so the list is sorted afterwards. compareTo is
		// case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(layouts, new Comparator<LayoutCamera>() {
			@Override
			public int compare(LayoutCamera lhs, LayoutCamera rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		return layouts;
	}

}
