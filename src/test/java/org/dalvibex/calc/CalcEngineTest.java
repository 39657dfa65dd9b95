/*
 * Tests the calculator engine: a tape of entries, each pairing an operand with the operator typed
 * after it, is worked left to right with no operator precedence, and dividing by zero throws
 * InvalidCalculationException. A live engine fed keys must use a zero operand, and must count
 * digits typed before they are confirmed.
 */
package org.dalvibex.calc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class CalcEngineTest {
	@Test
	public void tapeIsWorkedLeftToRightLikeAnAddingMachine() throws Exception {
		CalcEntry[] tape = {
				new CalcEntry("12", CalcOperator.ADD),
				new CalcEntry("3", CalcOperator.MULTIPLY),
				new CalcEntry("2", CalcOperator.SUBTRACT),
				new CalcEntry("0.5", CalcOperator.EQUALS) };
		// 12 + 3 = 15, times 2 = 30, minus 0.5 = 29.5; with precedence the result would be 17.5.
		assertEquals(29.5, CalcEngine.recalculate(tape));
	}

	@Test
	public void divisionByZeroIsAnInvalidCalculation() {
		CalcEntry[] tape = { new CalcEntry("4", CalcOperator.DIVIDE), new CalcEntry("0", CalcOperator.EQUALS) };
		assertThrows(InvalidCalculationException.class, () -> CalcEngine.recalculate(tape));
	}

	@Test
	public void zeroTypedAsTheNextOperandIsUsed() throws Exception {
		CalcEngine engine = new CalcEngine();
		engine.doDigit(5);
		engine.calculate(CalcOperator.MULTIPLY);
		engine.doDigit(0);
		engine.EQUALS.doAction(null);
		assertEquals(0.0, engine.getCurrentValue());
	}

	@Test
	public void digitsTypedBeforeConfirmingAreKept() throws Exception {
		CalcEngine engine = new CalcEngine();
		engine.doDigit(5);
		engine.calculate(CalcOperator.ADD);
		engine.doDigit(3);
		// Here 5 + 3 gives 8 even though EQUALS was never pressed.
		assertEquals(8.0, CalcEngine.recalculate(engine.getInputArray()));
	}
}
