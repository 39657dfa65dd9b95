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
		assertEquals(29.5, CalcEngine.recalculate(tape));
	}

	@Test
	public void divisionByZeroIsAnInvalidCalculation() {
		CalcEntry[] tape = { new CalcEntry("4", CalcOperator.DIVIDE), new CalcEntry("0", CalcOperator.EQUALS) };
		assertThrows(InvalidCalculationException.class, () -> CalcEngine.recalculate(tape));
	}
}
