/*
 * Collects profiles by their index and keeps a default profile name. Lookups go by index or by
 * name ignoring case, and return null when nothing matches.
 */
package com.ca.cdd.plugins.shared.profiles;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class Profiles {

	/**
	 * Profiles keyed by their profile index.
	 */

	private Map<Integer, Profile> map;
	private String defaultProfile;

	public String getDefaultProfile() {
		return defaultProfile;
	}

	public void setDefaultProfile(String defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public Map<Integer, Profile> getMap() {
		return map;
	}

	/**
	 * Creates the map on the first add; adding at an existing index replaces the profile stored
	 * there.
	 */
	public void addProfile(int index, Profile profile) {
		if (MapUtils.isEmpty(map)) {
			map = new HashMap<Integer, Profile>();
		}
		map.put(index, profile);
	}

	public Profile getProfileByIndex(int index) {
		if (MapUtils.isNotEmpty(map)) {
			return map.get(index);
		}
		return null;
	}

	/**
	 * Returns the first profile, in the map's iteration order, whose name equals the argument
	 * ignoring case.
	 */
	public Profile getProfileByName(String name) {
		if (MapUtils.isNotEmpty(map)) {
			Collection<Profile> values = map.values();
			for (Profile value : values) {
				if (value.getName().equalsIgnoreCase(name)) {
					return value;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "Profiles [map=" + map + ", defaultProfile=" + defaultProfile + "]";
	}

}
