/*
 * Rejects null, then requires the precompiled pattern to match the whole string.
 */
package de.welnozo.android.util;

import java.util.regex.Pattern;

/**
 * Checks that a string is a plausible e-mail address: a local part, an '@' and a domain with a
 * top-level part of at least two letters.
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean validate(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
