/*
 * Pairs a vertex point with a list of polygons, both stored as given.
 */
package com.galvadex.tangram.common;

import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;

import java.util.List;

public class Adjacent {
	public Point vertex;
	public List<Polygon> data;
	
	public Adjacent(Point vertex, List<Polygon> data) {
		this.vertex = vertex;
		this.data = data;
	}
}
