// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): what a value populator
// is handed besides the bound value: the component that registered the input.
package jetbrains.mps.webr.runtime.templateComponent;

public interface ITemplateComponentProvider {
  TemplateComponent getCurrentTemplateComponent();
}
