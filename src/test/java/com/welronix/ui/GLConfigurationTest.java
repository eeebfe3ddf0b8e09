package com.welronix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;

/**
 * Choosing a config on an EGL whose configs all fall short: the chooser broadens what it asks for
 * as far as it may, then gives up with an error instead of asking for ever.
 */
public class GLConfigurationTest {
	/** An EGL that matches the given number of configs, each with 8 bits of every colour. */
	private static EGL10 egl(final int matches) {
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("eglChooseConfig")) {
							((int[]) args[4])[0] = matches;
						} else if (method.getName().equals("eglGetConfigAttrib")) {
							((int[]) args[3])[0] = 8;
						}
						return method.getReturnType() == boolean.class ? (Object) true : null;
					}
				});
	}

	private static void assertGivesUp(EGL10 egl, String message) {
		try {
			new GLConfiguration().chooseConfig(egl, null);
			fail("a config was chosen");
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test(timeout = 10000)
	public void givesUpWhenNoConfigMatchesOrEveryOneIsRejected() {
		assertGivesUp(egl(0), "eglChooseConfig returned no valid configs.");
		// 8 bits of red is more than the 5 the chooser accepts
		assertGivesUp(egl(1), "No usable configurations. Can't continue.");
	}
}
