/*
 * Declares an empty package-private class with no members.
 */
package com.welronix.ui;

class Wrapper {}
