/*
 * Serializable holder for a single list of Templet objects, read and replaced through getList and
 * setList.
 */
package com.galvizo.babygrowth.bean;

import java.io.Serializable;
import java.util.List;

public class TempletList implements Serializable{
	private List<Templet> first_templet_list;

	/**
	 * Returns the stored list reference itself, or null until setList has been called.
	 */
	public List<Templet> getList() {
		return first_templet_list;
	}

	public void setList(List<Templet> first_templet_list) {
		this.first_templet_list = first_templet_list;
	}
	
}
