/*
 * Checks that placeholders {n} are filled by index: unfilled ones stay as written, and every
 * occurrence of a filled index is replaced.
 */
package com.obmefen.framework.utils;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

public class UrlTemplateTest {

	@Test
	public void placeholdersAreFilled() {
		assertEquals(new UrlTemplate("/shop/{0}/item/{1}?page={2}").fillPlaceholders("books", "42"),
				"/shop/books/item/42?page={2}");
		assertEquals(new UrlTemplate("/shop/{0}/item/{1}/{1}").fillPlaceholder(1, "42"), "/shop/{0}/item/42/42");
	}
}
