package de.vw.exam.shared.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host platform's text with links: a link to an element is written as [[uuid]].
 */
public final class TextWithLinksUtil {
	private static final Pattern LINK = Pattern.compile("\\[\\[([^\\]]+)\\]\\]");

	private TextWithLinksUtil() {
	}

	/** The UUIDs of the elements that the text links to, in their order; none for null. */
	public static List<String> getReferences(String text) {
		List<String> references = new ArrayList<>();
		if (text != null) {
			Matcher matcher = LINK.matcher(text);
			while (matcher.find()) {
				references.add(matcher.group(1));
			}
		}
		return references;
	}
}
