package com.zaltevio.face.utilities.datatype;

/**
 * Outcome of one action of a session: actionResult 0 passed / 1 not passed, and the pair
 * verification result and score of its image.
 */
public class ActionResult {
	public int actionOrder;
	public int actionType;
	public int actionResult;
	public int verifyResult;
	public double verifyScore;
}
