/*
 * Parses a passport string into two integers and keeps both the original text and a zero-padded
 * normalized form. Equality, ordering and hashing all use the normalized form, so differently
 * written inputs that parse to the same two numbers compare equal. A validity flag records whether
 * parsing succeeded. isValidPassport also requires the raw text to be digits with at most one
 * hyphen.
 */
package org.talsalor.data;

import java.text.DecimalFormat;

import org.dalvibex.util.ValueParser;

// Team Passport Information. May be of the form
//    12345    => Normalized to 00000-000012345
//    100-1234 => Normalized to 00100-000001234

public class CPassport implements Comparable<CPassport> {
  String passport;
  String normalized;
  int [] parts = { 0, 0};
  boolean valid;
  static DecimalFormat [] dfmt = {
    new DecimalFormat("00000"),
    new DecimalFormat("000000000")
  };

  public CPassport(String s) {
    String [] parse = s.split("-");
    this.valid = true;
    try {
      // With three or more pieces, such as "140-123-1" or "140--1", both parts become zero while
      // valid stays true. isValidPassport still returns false for these, because its regex rejects
      // a second hyphen.
      if (parse.length == 1) {
        parts[0] = 0;
        parts[1] = ValueParser.parseInteger(parse[0].trim());
      } else if (parse.length == 2) {
        parts[0] = ValueParser.parseInteger(parse[0].trim());
        parts[1] = ValueParser.parseInteger(parse[1].trim());
      } else {
        parts[0] = 0;
        parts[1] = 0;
      }
      passport = s;
      normalized = dfmt[0].format(parts[0]) + "-" + dfmt[1].format(parts[1]);
    } catch (Exception e) {
      // Any failure while parsing marks the passport invalid and gives it the same normalized form
      // as the three-piece case, so such passports compare equal to each other.
      this.valid = false;
      passport = s;
      normalized = dfmt[0].format(0L) + "-" + dfmt[1].format(0L);
    }
  }

  public boolean isValidPassport() {
    return valid && passport.matches("^\\d+(-\\d+)?$");
  }

  public boolean equals(Object o) {
    if (o != null && o instanceof CPassport) {
      CPassport p = (CPassport)o;
      return normalized.equals(p.normalized);
    }
    return false;
  }

  public int compareTo(CPassport p) {
    return normalized.compareTo(p.normalized);
  }

  public int hashCode() {
    return normalized.hashCode();
  }

  public String toString() {
    return passport;
  }

  public String getNormalized() {
    return normalized;
  }

  public int [] getIntParts() {
    // Returns the internal array itself. A caller's changes alter parts but leave normalized as it
    // was.
    return parts;
  }

  public static void main(String[] args) {
    String [] list = { "140-123-1", "152-01234-5", "38", "140--1", "280-842222223-5" };
    for (int i = 0; i < list.length; i++) {
      CPassport p = new CPassport(list[i]);
      System.out.println(list[i] + " => " + p.toString() + " => " + p.getNormalized());
    }
    System.exit(0);
  }
}
