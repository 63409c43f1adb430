/*
 * Holds a city's id and name.
 */
package com.welleno.wawuworkers.bean;

/**
 * toString gives the name, which the city wheel shows.
 */
public class City {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}
}
