// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): writes a posted form value back.
package jetbrains.mps.webr.runtime.templateComponent;

public interface ValuePopulator {
  void populate(BoundValue boundValue, ITemplateComponentProvider provider);
}
