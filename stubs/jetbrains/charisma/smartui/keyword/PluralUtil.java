// Stand-in for the host's keyword utilities (jetbrains.charisma.smartui.keyword): the English plural of a name
// ("Priority" -> "Priorities"), first in the returned array, the name itself second.
package jetbrains.charisma.smartui.keyword;

public final class PluralUtil {
  private PluralUtil() {
  }

  public static String[] getPlurals(String name) {
    String lower = name.toLowerCase();
    String plural;
    if (lower.endsWith("y") && name.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
      plural = name.substring(0, name.length() - 1) + "ies";
    } else if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) {
      plural = name + "es";
    } else {
      plural = name + "s";
    }
    return new String[]{plural, name};
  }
}
