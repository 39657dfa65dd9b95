/*
 * Combines a passport and a one-letter challenge into a key. Its normalized text drives equality,
 * ordering, hashing and toString. parse splits on hyphens to decide which pieces form the
 * passport. The constructor rejects any passport that fails CPassport validation.
 */
package org.talsalor.data;

import java.text.DecimalFormat;

// Team Key Information, represented as
// passport-challenge for single-challenge teams or
// passport-challenge_list, i. e., 123-A,B,G

public class CTeamKey implements Comparable<CTeamKey> {
  CPassport passport;
  String challenge;
  String normalized;
  DecimalFormat part1 = new DecimalFormat("00000");
  DecimalFormat part2 = new DecimalFormat("0000000000");

  public static CTeamKey parse(String s) throws IllegalArgumentException {
    String [] parse = s.split("-");
    // Three pieces mean a two-part passport plus a challenge: "140-123-A" becomes
    // "00140-0000000123-A". Two pieces mean a one-part passport: "140-B" gives
    // "00000-0000000140-B". "38" has one piece and is rejected.
    if (parse.length == 3) {
      return new CTeamKey(new CPassport(parse[0] + "-" + parse[1]), parse[2]);
    } else if (parse.length == 2) {
      return new CTeamKey(new CPassport(parse[0]), parse[1]);
    } else {
      throw new IllegalArgumentException("Invalid CTeamKey: " + s);
    }
  }

  public CTeamKey(String passport, String challenge) {
    this(new CPassport(passport), challenge);
  }

  private static final String parseChallenge(String s) {
    // Keeps only the first non-blank character, uppercased, so "a,b" yields "A". An empty or
    // all-blank string makes substring throw StringIndexOutOfBoundsException.
    return s.trim().substring(0,1).toUpperCase();
  }

  public CTeamKey(CPassport passport, String challenge) throws IllegalArgumentException {
    this.passport = passport;
    this.challenge = parseChallenge(challenge);
    if (!this.passport.isValidPassport()) {
      throw new IllegalArgumentException("Invalid passport: " + this.passport.toString());
    }
    int [] parts = this.passport.getIntParts();
    // The second part is padded to ten digits here, one more than in CPassport's normalized form,
    // so this key text differs from the passport's normalized text.
    normalized = part1.format(parts[0]) + "-" + part2.format(parts[1]) + "-" + this.challenge;
  }

  public boolean equals(Object o) {
    if (o != null && o instanceof CTeamKey) {
      return normalized.equals(((CTeamKey)o).normalized);
    }
    return false;
  }

  public int compareTo(CTeamKey p) {
    return normalized.compareTo(p.normalized);
  }

  public int hashCode() {
    return normalized.hashCode();
  }

  public String toString() {
    return normalized;
  }

  public static void main(String[] args) {
    String [] list = { "140-123-A", "140-B", "280-842222223-C", "38"};
    for (int i = 0; i < list.length; i++) {
      try {
        // Each failure is printed and the loop moves on to the next sample.
        CTeamKey p = parse(list[i]);
        System.out.println(list[i] + " => " + p.toString());
      } catch (Exception ex) {
        ex.printStackTrace ();
        System.out.println();
      }
    }
    System.exit(0);
  }
}
