/*
 * Holds the decorator list; the "buildDecorators" bean must be of this type, because it is cast to
 * it.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.List;

public class BuildDecorators {
  private List<BuildDecorator> myBuildDecorators;

  public List<BuildDecorator> getBuildDecorators() {
    return myBuildDecorators;
  }

  public void setBuildDecorators(List<BuildDecorator> value) {
    myBuildDecorators = value;
  }
}
