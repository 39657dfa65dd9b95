/*
 * Reads a parsed XML tag into a given ScoreConstraint; each subclass supplies its own parsing.
 */
package org.talsalor.scoring;

import org.dalvibex.miniXML.Tag;

abstract class ConstraintMethod
{
	public abstract void parseTag(ScoreConstraint sc, Tag tag) throws Exception;
}
