// Stand-in for the host's English word forms (jetbrains.charisma.smartui.keyword): the plural forms of a noun,
// the usual one first.
package jetbrains.charisma.smartui.keyword;

public final class PluralUtil {
  private PluralUtil() {
  }

  public static String[] getPlurals(String noun) {
    if (noun == null || noun.isEmpty()) {
      return new String[]{""};
    }
    String lower = noun.toLowerCase();
    if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) {
      return new String[]{noun + "es", noun};
    }
    if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
      return new String[]{noun.substring(0, noun.length() - 1) + "ies", noun + "s"};
    }
    return new String[]{noun + "s"};
  }
}
