package com.welronix.ui.interfaces;

/**
 * Something with a position that can be moved, such as by a MoveAction.
 */
public interface Movable {

	int getX();

	int getY();

	void setX(int x);

	void setY(int y);

	void setPosition(int x, int y);
}
