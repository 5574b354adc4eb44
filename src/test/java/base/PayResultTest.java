/*
 * Checks that PayResult splits a raw payment result into status, memo and result. Braces and
 * semicolons inside a value are kept, fields may come in any order, and missing fields or null
 * input give empty strings.
 */
package base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

	static String[] parse(String raw) {
		PayResult r = new PayResult(raw);
		r.parseResult();
		return new String[] { r.getResultStatus(), r.getMemo(), r.getResult() };
	}

	@Test
	public void splitsTheThreeFields() {
		assertEquals(java.util.List.of("9000", "a;b}", "x={1};y"),
				java.util.List.of(parse("resultStatus={9000};memo={a;b}};result={x={1};y}")));
		assertEquals(java.util.List.of("4000", "m", ""), java.util.List.of(parse("memo={m};resultStatus={4000}")));
		assertEquals(java.util.List.of("", "", ""), java.util.List.of(parse(null)));
	}
}
