/*
 * Associates an id with a resource, a name value and an optional path; the three-argument
 * constructor leaves path null.
 */
package com.galvadex.tangram.common;

public class MapData {
	public int id;
	public int res;
	public int name;
	public String path;
	
	public MapData(int id, int res, int name) {
		this.id = id;
		this.res = res;
		this.name = name;
	}
	
	public MapData(int id, int res, int name, String path) {
		this.id = id;
		this.res = res;
		this.name = name;
		this.path = path;
	}
}
