/*
 * Stand-in for the vendor's canvas base class, which cannot be had: a plain MIDP Canvas in
 * full-screen mode, so the game paints all of 240x320 and receives the soft keys in keyPressed.
 */
package com.magus.ui;

import javax.microedition.lcdui.Canvas;

public abstract class MgsCanvas extends Canvas {

	protected MgsCanvas()
	{
		setFullScreenMode(true);
	}
}
