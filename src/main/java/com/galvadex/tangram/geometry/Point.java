/*
 * Holds a 2D position or vector whose mutators change the receiver in place. A caller that must
 * keep the old value copies it first with the copy constructor. dst, len2 and dot read without
 * changing anything.
 */
package com.galvadex.tangram.geometry;

/**
 * A mutable 2D point. set, add, sub and mul change this point and return it, so calls chain.
 * Equality and hash code follow the coordinates.
 */
public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point point) {
		this(point.x, point.y);
	}

	public Point set(Point point) {
		return set(point.x, point.y);
	}

	public Point set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Point add(Point point) {
		return add(point.x, point.y);
	}

	public Point add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public Point sub(Point point) {
		return sub(point.x, point.y);
	}

	public Point sub(float x, float y) {
		this.x -= x;
		this.y -= y;
		return this;
	}

	public Point mul(float scalar) {
		x *= scalar;
		y *= scalar;
		return this;
	}

	public float dst(Point point) {
		float dx = point.x - x;
		float dy = point.y - y;
		// Euclidean distance; from (0,0) to (3,4) it gives 5.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public float len2() {
		// Squared length, which avoids a square root when only sizes are compared.
		return x * x + y * y;
	}

	public float dot(Point point) {
		return x * point.x + y * point.y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Point))
			return false;
		Point other = (Point) obj;
		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, the same rule
		// hashCode uses.
		return Float.floatToIntBits(x) == Float.floatToIntBits(other.x)
				&& Float.floatToIntBits(y) == Float.floatToIntBits(other.y);
	}

	@Override
	public int hashCode() {
		// Uses the same bit patterns as equals, so equal points always hash alike.
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "[" + x + ":" + y + "]";
	}
}
