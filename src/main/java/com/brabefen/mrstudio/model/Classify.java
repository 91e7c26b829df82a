package com.brabefen.mrstudio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A program class with its first programs (at most 8: the list adapter uses the count as its view
 * type).
 */
public class Classify {

	private static final int MAX_PROGRAMS = 8;

	private String id;
	private String name;
	private List<Program> programs;

	public Classify(JSONObject jo) throws Exception {
		id = jo.optString("classId");
		name = jo.optString("className");
		JSONArray list = jo.optJSONArray("programList");
		if (list != null) {
			programs = new ArrayList<Program>();
			for (int i = 0; i < list.length() && i < MAX_PROGRAMS; i++) {
				programs.add(new Program(list.getJSONObject(i)));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Program> getPrograms() {
		return programs;
	}

}
