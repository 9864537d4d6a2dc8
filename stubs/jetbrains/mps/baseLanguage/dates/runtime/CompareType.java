// Stand-in for the MPS dates runtime (jetbrains.mps.baseLanguage.dates.runtime): the comparisons of instants.
package jetbrains.mps.baseLanguage.dates.runtime;

public enum CompareType {
  EQ, NE, LT, LE, GT, GE
}
