package com.welronix.net;

/**
 * Checks what the user typed before anything is sent.
 */
public class Validation {
	/**
	 * @return true if the text has something in it besides white space.
	 */
	public static boolean checkString(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Checks the form of an e-mail address: a local part, one "@", then a domain of at least two
	 * dot-separated labels of letters, digits and inner hyphens, the last of at least two
	 * letters. No white space anywhere. For example "jo.smith+news@mail.example.com" passes;
	 * "jo@", "jo@example", "jo smith@example.com" and "jo@@example.com" do not.
	 */
	public static boolean checkEmail(String s) {
		if (s == null)
			return false;
		int at = s.indexOf('@');
		if (at <= 0 || at != s.lastIndexOf('@'))
			return false;
		String local = s.substring(0, at);
		String domain = s.substring(at + 1);
		for (int i = 0; i < local.length(); i++) {
			char c = local.charAt(i);
			if (c <= ' ' || c >= 127 || "()<>,;:\\\"[]".indexOf(c) != -1)
				return false;
		}
		if (local.startsWith(".") || local.endsWith(".") || local.indexOf("..") != -1)
			return false;
		String[] labels = domain.split("\\.", -1);
		if (labels.length < 2)
			return false;
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			if (label.length() == 0 || label.startsWith("-") || label.endsWith("-"))
				return false;
			for (int j = 0; j < label.length(); j++) {
				char c = label.charAt(j);
				boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
				boolean digit = c >= '0' && c <= '9';
				if (!letter && !digit && c != '-')
					return false;
				if (i == labels.length - 1 && !letter)
					return false;
			}
		}
		return labels[labels.length - 1].length() >= 2;
	}
}
