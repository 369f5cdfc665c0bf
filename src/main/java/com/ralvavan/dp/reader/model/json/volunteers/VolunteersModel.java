/*
 * Top-level shape of the volunteers JSON: lists of volunteers grouped under string keys, plus a
 * server time integer.
 */
package com.ralvavan.dp.reader.model.json.volunteers;

import java.util.HashMap;
import java.util.List;

public class VolunteersModel {

	/**
	 * Stays null when the JSON has no "list" key.
	 */
	private HashMap<String, List<Volunteer>> list;
	private int time_server;

	public HashMap<String, List<Volunteer>> getList() {
		return list;
	}

	public void setList(HashMap<String, List<Volunteer>> list) {
		this.list = list;
	}

	public int getTime_server() {
		return time_server;
	}

	public void setTime_server(int time_server) {
		this.time_server = time_server;
	}
}
