/*
 * Callback interface with five no-argument board notifications, none returning a value.
 */
package com.galvadex.tangram.board;

public interface BoardsListener {
	public void clicked();
	public void flipped();
	public void touched();
	public void pressed();
	public void finished();
}
