/*
 * One team: its name text, conference and division, its season record, the tiebreak (points
 * against less points for; lower ranks higher) and four ratings from 0 to 3.
 */
package unnamed;

final class Team {
	int nameIndex;
	int conference;
	int division;
	int wins;
	int losses;
	int tiebreak;
	int[] ratings = new int[4];
}
