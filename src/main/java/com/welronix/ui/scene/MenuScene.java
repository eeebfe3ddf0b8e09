/*
 * A scene whose single child is a MenuView; it exposes that view's menu stack and forwards every
 * push, pop and replace call to it. The only input it handles itself is escape, which steps back
 * one menu while more than the root is stacked.
 */
package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;

import java.util.Stack;

public class MenuScene extends Scene {
    private MenuView menuView;

    public MenuScene() {
        menuView = new MenuView();
        addChild(menuView);
    }

    public MenuScene(String style) {
        super(style);
        menuView = new MenuView();
        addChild(menuView);
    }

    /**
     * Escape counts as handled whenever more than one menu is stacked, even if interaction is
     * disabled and nothing is popped. With only the root menu (size 1) or an empty stack it
     * returns false.
     */
    @Override
    public boolean escapePressed(KeyEvent event) {
        boolean handled = false;
        if (menuView.getMenuStack().size() > 1) {
            if (menuView.isInteractionEnabled()) {
                menuView.popMenu(true);
            }
            handled = true;
        }
        return handled;
    }

    public Stack<Menu> getMenuStack() {
        return menuView.getMenuStack();
    }

    public MenuView getMenuView() {
        return menuView;
    }

    public Menu getTopMenu() {
        return menuView.getTopMenu();
    }

    /**
     * An empty hook here; subclasses can override it.
     */
    public void menuAppearingWithName(String menuName) {

    }

    public void popMenu(boolean animated) {
        menuView.popMenu(animated);
    }

    public void popToMenu(Menu menu, boolean animated) {
        menuView.popToMenu(menu, animated);
    }

    public void popToRootMenu(boolean animated) {
        menuView.popToRootMenu(animated);
    }

    public void pushMenu(Menu menu, boolean animated) {
        menuView.pushMenu(menu, animated);
    }

    public void replaceMenu(Menu menu, boolean animated) {
        menuView.replaceMenu(menu, animated);
    }

    public void setMenuStack(Stack<Menu> menuStack, boolean animated) {
        menuView.setMenuStack(menuStack, animated);
    }

}
