// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): the controller of a
// component's actions; the components here have none (they pass null).
package jetbrains.mps.webr.runtime.templateComponent;

public interface TemplateActionController {
}
