/*
 * Pairs an id with a resource value; both are stored as given.
 */
package com.galvadex.tangram.common;

public class BitmapData {
	public int id;
	public int res;
	
	public BitmapData(int id, int res) {
		this.id = id;
		this.res = res;
	}
}
