package org.talsalor.scoring.detail.di2008;

import java.util.ArrayList;
import java.util.List;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.talsalor.scoring.ScoreDetail;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.detail.DetailException;
import org.talsalor.scoring.detail.PluginComponent;

/**
 * Score detail for the obstacle course: the list of obstacles in the
 * obstacle tree, plus the attempts made on each lap.
 *
 * When two scores are compared, the obstacles must match.
 */
public class Obstacles extends ScoreDetail {
	// Maximum possible number of laps and obstacles
	public static final int MAX_OBSTACLES = 10;
	public static final int MAX_LAPS = 15;
	
	// XML tags
	public static final String MAIN_TAG = "obstacles";
	public static final String OBSTACLE_TAG = "obstacle";
	public static final String ATTEMPT_TAG = "attempt";
	public static final String LAP_TAG = "lap";
	public static final String NUMBER_ATTR = "number";

	/***********************************************************************
	 * Implementation details
	 ***********************************************************************/
	protected Obstacle obstacles [] = new Obstacle[MAX_OBSTACLES];
	protected Lap laps [] = new Lap[MAX_LAPS];
	
	protected int obstacleCount = 0;

	
	public Obstacles() {
		for (int i=0; i < MAX_LAPS; ++i) {
			// Laps must exist before clear() runs, since clear() calls clearLaps(), which clears
			// every Lap in place. Lap numbers passed to Lap are 1-based, but the array index is
			// 0-based.
			laps[i] = new Lap(this, i+1);
		}
		clear();
	}

	@Override
	public void copy(ScoreDetail sd) {
		Obstacles ob = (Obstacles)sd;
		obstacleCount = ob.obstacleCount;
		for (int i=0; i < MAX_OBSTACLES; ++i) {
			// Obstacle values are shared by reference. Each lap is rebuilt from the source lap
			// with this object as its owner, so the copy does not hold the source's Lap objects.
			obstacles[i] = ob.obstacles[i];
		}
		for (int i=0; i < MAX_LAPS; ++i) {
			laps[i] = new Lap(this, ob.laps[i]);
		}
	}
	
	/**
	 * Clear any obstacles and laps
	 */
	@Override
	public void clear() {
		for (int i=0; i < MAX_OBSTACLES; ++i) {
			obstacles[i] = Obstacle.NONE;
		}
		obstacleCount = 0;
		clearLaps();
	}
	
	/**
	 * Clear all lap data, leaving the obstacles in place.
	 */
	public final void clearLaps() {
		for (int i=0; i < MAX_LAPS; ++i) {
			laps[i].clear();
		}
	}
	
	/**
	 * Get tag data representing this object.
	 * @return Tag 
	 */
	@Override
	public Tag getTagData() {
		try {
			List<Tag> subtags = new ArrayList<Tag>();
			// Only the first obstacleCount obstacles are written. Positions past the count hold
			// Obstacle.NONE.
			for (int i=0; i < obstacleCount; ++i) {
				subtags.add(new Tag(OBSTACLE_TAG, obstacles[i].name()));
			}
			// Laps are written in order up to the first empty one. A lap with a timeout is
			// written, but it ends the list, so no later lap reaches the XML.
			for (int i=0; i < MAX_LAPS; ++i) {
				if (laps[i].isEmpty()) {
					break;
				}
				subtags.add(laps[i].toXML());
				if (laps[i].hasTimeout()) {
					// Timeout, stop adding laps
					break;
				}
			}
			return new Tag(getMainTag(), Attribute.NONE, subtags);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Return the raw XML representation of this object.
	 */
	@Override
	public String toString() {
		return getTagData().toString();
	}
	
	/**
	 * Create a new Obstacles object from the XML tag
	 * @param tag
	 * @return
	 */
	public static Obstacles parse(Tag tag) throws Exception {
		Obstacles ob = new Obstacles();
		ob.setTagData(tag);
		return ob;
	}
	
	/**
	 * Add a single obstacle. Obstacles must be added in order, in the
	 * order they appear on the obstacle tree.
	 */
	public void addObstacle(Obstacle t) throws Exception {
		if (obstacleCount >= MAX_OBSTACLES) {
			throw new Exception("Too many obstacles added");
		}
		// Any change to the obstacle list resets every lap, because recorded attempts no longer
		// line up with the obstacles.
		obstacles[obstacleCount++] = t;
		if (obstacleCount == 0) {
			throw new RuntimeException("SHOULD NEVER BE HERE!");
		}
		resetLaps();
	}
	
	
	/**
	 * Return true if the obstacle is used in the current obstacle tree.
	 */
	public boolean findObstacle(Obstacle t) {
		for (Obstacle ob : obstacles) {
			if (ob == t) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Return the obstacle at position index. If the index is equal to or
	 * greater than getObstacleCount(), then Obstacle.NONE will be returned.
	 */
	public Obstacle getObstacle(int index) {
		return index < obstacleCount ? obstacles[index] : Obstacle.NONE;
	}
	
	
	/**
	 * Set obstacle into position index. If the index is equal or
	 * larger than getObstacleCount(), an exception will occur. Note
	 * however that if the obstacle is set to Obstacle.NONE, then
	 * any obstacles after this one will be automatically cleared.
	 */
	public void setObstacleAt(int index, Obstacle ob) {
		if (index >= obstacleCount) {
			throw new RuntimeException("setObstacleAt() called with index "+index+" >= count "+obstacleCount);
		}
		// Setting NONE truncates the list. With 5 obstacles, setObstacleAt(2, NONE) leaves a count
		// of 2 and sets positions 2..9 to NONE.
		if (ob == Obstacle.NONE) {
			setObstacleCount(index);
		} else {
			obstacles[index] = ob;
			resetLaps();
		}
	}
	
	/**
	 * Clear the obstacle at position 'count', as well as all those
	 * at higher positions.
	 */
	private void setObstacleCount(int count) {
		for (int i=count; i < MAX_OBSTACLES; ++i) {
			obstacles[i] = Obstacle.NONE;
		}
		obstacleCount = count;
		resetLaps();
	}
	
	/**
	 * Call whenever the available obstacles are modified, to ensure that
	 * no data from an incompatible obstacle trip is retained.
	 */
	private void resetLaps() {
		for (int i=0; i < MAX_LAPS; ++i) {
			laps[i].reset(this);
		}
	}
	
	/**
	 * Return the number of obstacles in the current obstacle tree.
	 */
	public int getObstacleCount() {
		return obstacleCount;
	}
	
	/**
	 * Create a new <lap> tag with the specified lap number,
	 * and specific attempts.
	 */
	public static Tag newLapTag(int lapNumber, Attempt ... att) {
		List<Tag> list = new ArrayList<>();
		try {
			for (Attempt a : att) {
				list.add(new Tag(ATTEMPT_TAG, a.name()));
			}
			return new Tag(LAP_TAG, 
				new Attribute(NUMBER_ATTR, String.valueOf(lapNumber)), 
				list);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public Lap getLap(int lapNumber) {
		// lapNumber here is the 0-based array index, unlike the 1-based number used by Lap and
		// newLapTag.
		return laps[lapNumber];
	}
	
	/**
	 * Call whenever a lap changes in order to get a
	 * concurrence with timeouts.
	 */
	public void lapChanged(int lapNumber) {
		Lap lap = laps[lapNumber];
		// This keeps the rule that no lap after a timeout holds data, which getTagData and
		// getLapCount also assume.
		if (lap.hasTimeout()) {
			// A timeout is now present in this lap... delete
			// all succeeding laps
			for (int i = lapNumber+1; i < MAX_LAPS; ++i) {
				laps[i].clear();
			}
		}
	}
	
	/**
	 * Generate a set of obstacles for testing.
	 */
	public static Obstacles getTestData() {
		List<Tag> tags = new ArrayList<>();
		try {
			tags.add(new Tag(OBSTACLE_TAG, Obstacle.UNDER.name()));
			tags.add(new Tag(OBSTACLE_TAG, Obstacle.TUNNEL.name()));
			tags.add(new Tag(OBSTACLE_TAG, Obstacle.THROUGH.name()));
			tags.add(new Tag(OBSTACLE_TAG, Obstacle.SLALOM.name()));
			// Lap numbers in test tags are 1-based. Lap 8 ends in a timeout, so it is the last lap
			// parsed with data.
			tags.add(newLapTag(1, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME,
				Attempt.OVERCAME));
			tags.add(newLapTag(2, 
				Attempt.OVERCAME, 
				Attempt.ATTEMPTED, 
				Attempt.OVERCAME,
				Attempt.OVERCAME));
			tags.add(newLapTag(3, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME,
				Attempt.ATTEMPTED));
			tags.add(newLapTag(4, 
				Attempt.ATTEMPTED, 
				Attempt.ATTEMPTED, 
				Attempt.SKIPPED,
				Attempt.ATTEMPTED));
			tags.add(newLapTag(5, 
				Attempt.ATTEMPTED, 
				Attempt.ATTEMPTED, 
				Attempt.OVERCAME,
				Attempt.ATTEMPTED));
			tags.add(newLapTag(6, 
				Attempt.OVERCAME, 
				Attempt.SKIPPED, 
				Attempt.OVERCAME,
				Attempt.OVERCAME));
			tags.add(newLapTag(7, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME,
				Attempt.OVERCAME));
			tags.add(newLapTag(8, 
				Attempt.OVERCAME, 
				Attempt.OVERCAME, 
				Attempt.TIMEOUT,
				Attempt.TIMEOUT));
			Tag tag = new Tag(MAIN_TAG, Attribute.NONE, tags);
			return Obstacles.parse(tag);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns true if there are any incomplete laps.
	 */
	private boolean isAnyLapIncomplete() {
		for (int i=0; i < MAX_LAPS; ++i) {
			// The scan stops at the first empty lap, so blank laps after the entered ones do not
			// turn the score into "INC".
			if (laps[i].isEmpty()) {
				// No more laps entered
				break;
			}
			if (laps[i].isIncomplete()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the lap is complete, including all prior laps.
	 * Otherwise returns false.
	 */
	private boolean isLapComplete(int lapNumber) {
		Lap lap = getLap(lapNumber);
		// A lap with a timeout never counts as complete, so no lap after it can be modified.
		if (lap.hasTimeout()) {
			return false;
		}
		if (lap.isEmpty()) {
			return false;
		}
		// This recurses toward lap 0. Lap n is complete only if laps 0..n are all entered and none
		// timed out, so the depth is at most MAX_LAPS.
		if (lapNumber > 0) {
			if (!isLapComplete(lapNumber-1)) {
				// Previous lap is not complete
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true if the specified lap number is modifiable, 
	 * 0..MAX_LAPS.
	 */
	public boolean isLapModifiable(int lapNumber) {
		// The requested lap is valid if the prior lap is complete.
		if (lapNumber == 0) {
			// The first lap is always accessible
			return true;
		}
		else if (isLapComplete(lapNumber-1)) {
			return true;
		} else{
			return false;
		}
	}
	
	/**
	 * Return the score text to be displayed in the main window.
	 */
	public String getScoreText() {
		// The score text will be "INC" if at least one of the laps is not
		// fully entered.
		if (isAnyLapIncomplete()) {
			return "INC";
		}
		else {
			return String.valueOf(getTotalScore());
		}
	}
	
	/**
	 * Returns true if the detail is valid and is totally filled.
	 * @return
	 */
	@Override public boolean isValidAndComplete() {
		return !isAnyLapIncomplete();
	}
	
	/**
	 * Return the total score.
	 */
	public int getTotalScore() {
		// The sum stops at the first empty lap, so laps after a gap are not counted. A timed-out
		// lap is still added.
		int total = 0;
		for (int i=0; i < MAX_LAPS; ++i) {
			if (laps[i].isEmpty()) {
				break;
			}
			total += laps[i].getLapScore();
		}
		return total;
	}
	
	public static void main(String [] argv) {
		try {
			Obstacles ob = getTestData();
			int total= 0;
			// Only the first 8 laps are printed, matching the 8 laps in the test data.
			for (int i=0; i < 8; ++i) {
				Lap lap = ob.getLap(i);
				int score = lap.getLapScore();
				total += score;
				System.out.println("Lap "+(i+1)+": "+score);
			}
			System.out.println("Total score: "+total);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	//======================================================================
	// PluginComponent implementation
	//======================================================================
	
	@Override
	public String getPluginName() {
		return "Obstacles (DI2008)";
	}
	
	@Override
	public String getMainTag() {
		return MAIN_TAG;
	}
	
	/**
	 * Set the data for this object.  The tag must be the main tag.
	 */
	@Override
	public void setTagData(Tag tag) throws Exception {
		// Clearing first means nothing from earlier data survives, even when the tag is rejected
		// below.
		clear();
		if (!tag.getTag().equals(MAIN_TAG)) {
			throw new Exception("Invalid <"+MAIN_TAG+"> tag: "+tag.getTag());
		}
		if (tag.countSubTags(OBSTACLE_TAG) > 0) {
			for (Tag sub : tag.getSubTags(OBSTACLE_TAG)) {
				// An unknown obstacle name makes Enum.valueOf throw IllegalArgumentException. More
				// than MAX_OBSTACLES obstacles throws from addObstacle. Obstacles are loaded
				// before laps because each addObstacle resets all laps.
				addObstacle(Enum.valueOf(Obstacle.class, sub.getDataString()));
			}
		}
		int lapCount = 0;
		if (tag.countSubTags(LAP_TAG) > 0) {
			for (Tag sub : tag.getSubTags(LAP_TAG)) {
				// Laps are filled in document order, and any beyond MAX_LAPS are dropped.
				if (lapCount >= MAX_LAPS) {
					break;
				}
				laps[lapCount++].parse(sub);
			}
		}
		// Lap slots not given in the tag are cleared, so shorter input leaves no old laps behind.
		while (lapCount < MAX_LAPS) {
			laps[lapCount++].clear();
		}
	}
	
	/**
	 * Calculate the score and store it in the detail.  Returns the 
	 * numerical score.
	 */
	@Override
	public double calculateScoreValue() throws DetailException {
		return getTotalScore();
	}
	
	@Override
	public void printData(Team t) {
		new ObstaclesPrint(this, t);
	}
	
	/**
	 * Return the entry panel.
	 */
	@Override
	public PluginComponent createEntryPanel(boolean modifiable) {
		return new ObstaclesPanel(this, modifiable);
	}
	
	/**
	 * Get the number of laps up to and including the first empty
	 * or timed-out lap.
	 * @return
	 */
	public int getLapCount() {
		// The count includes the stopping lap. For example, laps 1-3 entered and lap 4 empty gives
		// 4, and a timeout in lap 2 gives 2.
		for (int i=0; i < MAX_LAPS; ++i) {
			if (laps[i].hasTimeout() || laps[i].isEmpty()) {
				// Stop at the first empty lap or timeout
				return i+1;
			}
		}
		return MAX_LAPS;
	}


	@Override
	public void compareScore(ScoreDetail toCheck) throws DetailException {
		if (!(toCheck instanceof Obstacles)) {
			throw new DetailException("Incompatible detail types: "+toCheck.getClass());
		}
		Obstacles ob = (Obstacles)toCheck;
		if (ob.obstacleCount != obstacleCount) {
			throw new DetailException("Obstacle count differs: "
					+" "+obstacleCount
					+" & "+ob.obstacleCount);
		}
		// Lap counts are checked before individual laps, so compareLap runs only on laps both
		// sides cover.
		int lapCount = getLapCount();
		if (ob.getLapCount() != lapCount) {
			throw new DetailException("Lap count differs: "
					+" "+lapCount
					+" & "+ob.getLapCount());
		}
		for (int i=0; i < obstacleCount; ++i) {
			if (obstacles[i] != ob.obstacles[i]) {
				throw new DetailException("Obstacle #"+(i+1)+" differs: "
						+obstacles[i]
						+" & "
						+ob.obstacles[i]);
			}
		}
		for (int i=0; i < lapCount; ++i) {
			try {
				laps[i].compareLap(ob.laps[i]);
			}
			catch (DetailException de) {
				throw new DetailException("Lap #"+(i+1)
						+" differs: "
						+de.getMessage());
			}
		}
	}
	
	/**
	 * Return true if this detail is considered empty, i.e. no
	 * obstacles have been specified.
	 */
	@Override
	public boolean isEmpty() {
		return obstacleCount == 0;
	}


	@Override
	public boolean equals(Object obj) {
		try {
			// Any mismatch reported by compareScore, including a different detail type, makes
			// equals return false.
			compareScore((ScoreDetail)obj);
			return true;
		}
		catch (DetailException de) {
			return false;
		}
	}
}
