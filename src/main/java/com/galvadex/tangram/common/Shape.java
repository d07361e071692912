/*
 * Places one piece: its index, sapid, rotation angle, flip value and origin x and y, plus an istlt
 * flag. toString and the String constructor use the same semicolon-separated order, so a Shape
 * survives a round trip through text.
 */
package com.galvadex.tangram.common;

public class Shape {
	public static final String sep = ";";

	public int index;
	public int sapid;
	public float angle;
	public int flip;
	public float x;
	public float y;
	public boolean istlt;
	
	/**
	 * Expects exactly seven fields, e.g. "3;5;90.0;0;1.5;2.0;true"; any other count leaves every
	 * field at 0 or false.
	 */
	public Shape(String content) {
		String[] list = content.split(sep);
		if (list.length == 7) {
			index = Integer.parseInt(list[0]);
			sapid = Integer.parseInt(list[1]);
			angle = Float.parseFloat(list[2]);
			flip = Integer.parseInt(list[3]);
			x = Float.parseFloat(list[4]);
			y = Float.parseFloat(list[5]);
			
			istlt = Boolean.parseBoolean(list[6]);
		}
	}

	public Shape(int index, int sapid, float angle, int flip, float x, float y) {
		this.index = index;
		this.sapid = sapid;
		this.angle = angle;
		this.flip = flip;
		this.x = x;
		this.y = y;
	}
	
	public void setTlt(boolean istlt) {
		this.istlt = istlt;
	}
	
	/**
	 * Clears the istlt flag; ShapesData.addShape calls this instead of adding a duplicate.
	 */
	public void restore() {
		istlt = false;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(index + sep);
		sb.append(sapid + sep);
		sb.append(angle + sep);
		sb.append(flip + sep);
		sb.append(x + sep);
		sb.append(y + sep);
		sb.append(istlt);
		
		return sb.toString();
	}
}
