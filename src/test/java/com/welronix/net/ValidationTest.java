/*
 * Checks the name and e-mail checks of Validation with plain JUnit, without the Robolectric
 * runner.
 */
package com.welronix.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationTest {
	@Test
	public void emptyNameIsRefused() {
		assertFalse(Validation.checkString(""));
		// A string made only of whitespace is refused as well.
		assertFalse(Validation.checkString(" \n"));
		assertTrue(Validation.checkString("Jo"));
	}

	@Test
	public void invalidEmailIsRefused() {
		// Each address is used as the failure message, so a failure names the address that passed.
		for (String email : new String[] { "jo@", "@example.com", "jo@example", "jo smith@example.com", "jo@@example.com",
				"jo@example..com", "jo@-example.com", "jo@example.c0m" })
			assertFalse(email, Validation.checkEmail(email));
		assertTrue(Validation.checkEmail("jo.smith+news@mail.example-1.com"));
	}
}
