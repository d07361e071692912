/*
 * A board's list of Shapes with its id, child count and divisor. When a piece is removed and only
 * one copy of it exists, that copy is flagged with istlt instead of being taken out. A later
 * addShape of the same sapid clears the flag instead of appending a new copy.
 */
package com.galvadex.tangram.common;

import java.util.ArrayList;

public class ShapesData {
	public int id = -1;
	public int child = 0;
	public float divisor;
	public ArrayList<Shape> shapes;

	/*
	 * id: board id child: children size shapes: locates
	 */
	public ShapesData(int id, int child) {
		this.shapes = new ArrayList<Shape>();

		this.id = id;
		this.child = child;
	}
	
	/**
	 * The two- and three-argument constructors start with an empty list; the list-taking ones keep
	 * the caller's list object.
	 */
	public ShapesData(int id, int child, float divisor) {
		this.shapes = new ArrayList<Shape>();

		this.id = id;
		this.child = child;
		this.divisor = divisor;
	}

	public ShapesData(int id, int child, float divisor, ArrayList<Shape> shapes) {
		this.shapes = new ArrayList<Shape>();
		
		this.id = id;
		this.child = child;
		this.divisor = divisor;
		this.shapes = shapes;
	}
	
	public ShapesData(int id, int child, ArrayList<Shape> shapes) {
		this.shapes = new ArrayList<Shape>();
		
		this.id = id;
		this.child = child;
		this.shapes = shapes;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns false, and appends nothing, when any shape with the same sapid is flagged; every
	 * such flag is cleared.
	 */
	public boolean addShape(Shape shape) {
		boolean isres = false;

		for (int i = 0; i < shapes.size(); i++) {
			Shape s = shapes.get(i);
			
			if (s.sapid == shape.sapid && s.istlt) {
				shapes.get(i).restore();
				isres = true;
			}
		}
		
		if (!isres) {
			shapes.add(shape);
			return true;
		}
		
		return false;
	}
	
	public boolean removeShape(int sapid) {
		return removeShape(sapid, false);
	}
	
	/**
	 * Scans from the end for the last shape with this sapid, stopping early if an earlier match
	 * exists. Example: for sapids [2,5,5], index 2 is removed and true is returned. For [2,5] with
	 * b false, index 1 is only flagged and false is returned, and b true removes it instead. An
	 * absent sapid returns false.
	 */
	public boolean removeShape(int sapid, boolean b) {
		int id = -1;
		boolean isid = false;
		
		for (int i = shapes.size() - 1; i >= 0; i--) {
			if(shapes.get(i).sapid == sapid) {
				if (id != -1) {
					isid = true;
					break;
				}
				id = i;
			}
		}
		
		if(id != -1) {
			if (isid || b) {
				shapes.remove(id);
			} else {

				shapes.get(id).setTlt(true);
				return false;
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		// Summarises only the id, divisor and shape count, not the shapes themselves.
		StringBuffer sb = new StringBuffer();
		sb.append("id = " + id + "\n");
		sb.append("divisor = " + divisor + "\n");
		sb.append("size  = " + shapes.size() + "\n");

		return sb.toString();
	}
}
