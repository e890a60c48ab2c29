// Stand-in for the phone maker's CanvasPlus, which can't be had here: a plain MIDP Canvas and nothing more.
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {
}
