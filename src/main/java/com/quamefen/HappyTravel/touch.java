package com.quamefen.HappyTravel;

/**
 * One touch queued by MoobGLSurface for the GL thread: act 1 - down, 2 - move, 3 - up/other.
 */
class touch {
	int act;
	int x;
	int y;
	int id;

	touch(int act, int x, int y, int id) {
		this.act = act;
		this.x = x;
		this.y = y;
		this.id = id;
	}
}
