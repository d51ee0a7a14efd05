package com.raldebex.oaedu.model;

/** One choice of a spinner: its id and the label that the spinner shows. */
public class Item {
	private int id;
	private String name;

	public Item(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
