/*
 * OpenGLStateStack keeps the pushed OpenGLState objects and, for each changer name, a stack of the
 * changers in force. Calls to push and popState must be paired in reverse order so that each pop
 * restores the earlier GL settings.
 */
package com.welronix.ui;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLStateStack {
    private Stack<OpenGLState> states;
    Stack<OpenGLState.Changer>[] changers;
    
    public OpenGLStateStack() {
        states = new Stack<OpenGLState>();
        // Sized by NUMBER_OF_STATE_CHANGE_TYPES, so a changer whose name is that value or more
        // cannot be pushed.
        changers = new Stack[OpenGLState.NUMBER_OF_STATE_CHANGE_TYPES];
        for(int i = 0; i < changers.length; i++) {
            changers[i] = new Stack<OpenGLState.Changer>();
        }
    }
    
    public OpenGLState.Changer getActiveChangerForStateChangeName(int name) {
        // Throws NoSuchElementException when no pushed state has a changer with this name.
        return changers[name].lastElement();
    }
    
    public void popState(GL10 gl) {
        OpenGLState state = states.pop();
        state.unapply(gl, this); 
    }

    public void push(GL10 gl, OpenGLState state) {
        state.apply(gl, this);
        states.push(state);
    }

    public void removeAllStates() {
        // Clears only this bookkeeping; GL keeps the settings that were last applied.
        states.removeAllElements();
        for(int i = 0; i < changers.length; i++) {
            changers[i].removeAllElements();
        }
    }
}
