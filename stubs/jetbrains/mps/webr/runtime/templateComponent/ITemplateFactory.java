// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): makes the component of one template.
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.Map;

public interface ITemplateFactory {
  TemplateComponent create();

  TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params);
}
