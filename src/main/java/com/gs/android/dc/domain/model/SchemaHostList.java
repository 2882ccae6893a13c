package com.gs.android.dc.domain.model;

import android.text.TextUtils;

import com.gs.android.base.config.GameModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

public class SchemaHostList {

	private boolean isHttps = true;
	private LinkedList<String> httpList = new LinkedList<>();
	private LinkedList<String> httpsList = new LinkedList<>();

	public SchemaHostList() {
		String[] httpHosts = DataHost.dataHttpHost.split(",");
		String[] httpsHosts = DataHost.dataHttpsHost.split(",");
		this.httpList.addAll(Arrays.asList(httpHosts));
		this.httpsList.addAll(Arrays.asList(httpsHosts));
		// When is0914PlatForm() holds, the http list starts empty.
		if (GameModel.getCurrentPlatform().is0914PlatForm()) {
			this.httpList = new LinkedList<>();
		}
	}

	/**
	 * Moves the given comma-separated hosts to the front in their given order and drops any
	 * earlier copy, keeping the rest behind them; for example [a,b,c] with "c,d" becomes
	 * [d,a,b,c], then [c,d,a,b].
	 */
	private void parse(LinkedList<String> linkedList, String schemaHosts) {
		String[] hosts = schemaHosts.split(",");
		for (int i = hosts.length - 1; i >= 0; i--) {
			String host = hosts[i];
			if (linkedList.contains(host)) {
				linkedList.remove(host);
			}
			linkedList.addFirst(host);
		}
	}

	/**
	 * Rotates the list until bestValue is at its head, so [a,b,c] with c becomes [c,a,b]; if the
	 * value is absent, size rotations bring the list back to its starting order.
	 */
	private void sort(LinkedList<String> hosts,
					  String bestValue) {
		if (hosts != null) {
			int size = hosts.size();
			for (int i = 0; i < size; i++) {
				String value = hosts.getFirst();
				if (TextUtils.equals(value, bestValue)) {
					return;
				} else {
					hosts.addLast(value);
					hosts.removeFirst();
				}
			}
		}
	}

	public String bestSchemaHost() {
		synchronized (this) {
			if (!isHttps) {
				return httpList.get(0);
			} else {
				return httpsList.get(0);
			}
		}
	}

	public ArrayList<String> getSchemaHostList() {
		synchronized (this) {
			if (!isHttps) {
				return (new ArrayList<>(httpList));
			} else {
				return (new ArrayList<>(httpsList));
			}
		}
	}

	public SchemaHostList setHttpList(String httpList) {
		synchronized (this) {
			parse(this.httpList, httpList);
		}
		return this;
	}

	public SchemaHostList setHttpsList(String httpsList) {
		synchronized (this) {
			parse(this.httpsList, httpsList);
		}
		return this;
	}

	public void setHttpsToggle(int toggle) {
		synchronized (this) {
			// Any value other than 1 selects http.
			this.isHttps = (toggle == 1);
		}
	}

	public void sortSchemaHosts(String schema, String host) {
		synchronized (this) {
			if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(host)) return;
			String bestSchemaHost = schema + "://" + host;
			LinkedList<String> list = null;
			// Only http or https, in any letter case, picks a list; for any other scheme the list
			// stays null and sort does nothing.
			if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "http")) {
				list = httpList;
			} else if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "https")) {
				list = httpsList;
			}
			sort(list, bestSchemaHost);
		}
	}
}
