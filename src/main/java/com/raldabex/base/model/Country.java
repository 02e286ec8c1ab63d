/*
 * Holds one entry of the course list's country tree: a country when parentId is 0, otherwise a
 * state under that country, with an optional sort order.
 */
package com.raldabex.base.model;

import java.io.Serializable;

/**
 * A country of the course list, or a state of one (then parentId is the country's id).
 */
public class Country implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	/**
	 * 0 for a country; a state holds its country's id.
	 */
	private long parentId = 0;
	/**
	 * Negative means no order: the list is sorted by name.
	 */
	private int order = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public boolean isState() {
		// Any nonzero parentId counts as a state, so a country whose id were 0 could not have its
		// states told from countries.
		return parentId != 0;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
