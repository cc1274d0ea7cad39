// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves. The game only
// asks for one over the screen's Graphics and calls none of its members.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
