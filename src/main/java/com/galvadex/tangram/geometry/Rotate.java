/*
 * Piece that carries only images and no geometry. initialize sizes a square twice the radius and
 * renders both the plain and the horizontally mirrored copy of its source image, so getBitmap(-1)
 * has the mirror ready. updateVertexs builds nothing, so vertex queries see an empty list and
 * contains returns false.
 */
package com.galvadex.tangram.geometry;

public class Rotate extends Polygon {
	
	public Rotate(int index, int sapid, Point origin, float radius) {
		super(index,sapid, origin, radius);
		
	}

	public Rotate(int index,int id, Point origin, float radius, float angle,
			int flip) {
		super(index,id, origin, radius, angle, flip,false);
	}

	public Rotate(int index, int sapid, Point origin, float radius,
			float angle, int flip, boolean isbmp) {
		super(index, sapid, origin, radius, angle, flip, isbmp);
		
	}

	@Override
	protected void initialize() {
		hwidth = radius;
		hheight = radius;
		width = (int) (hwidth*2);
		height = (int) (hheight*2);
		updateNormalBitmap();
		// Both copies are drawn up front because flippedShape here does no redrawing.
		updateFlippedBitmap();
		
	}

	@Override
	protected void updateVertexs() {

	}

	@Override
	protected int vangle(Point vertex, float offset) {
		return 0;
	}

	@Override
	protected void flippedShape() {
		
	}
	
}
