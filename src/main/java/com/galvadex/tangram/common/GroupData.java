/*
 * Links an id to a ShapesData; the constructor always overwrites the default of -1.
 */
package com.galvadex.tangram.common;

public class GroupData {
	public int id = -1;
	public ShapesData data;
	
	public GroupData(int id, ShapesData data) {
		this.id = id;
		this.data = data;
	}
}
