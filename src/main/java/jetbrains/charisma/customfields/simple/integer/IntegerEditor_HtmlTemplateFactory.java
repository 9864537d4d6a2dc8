/*
 * Creates IntegerEditor components for the template runtime: the no-argument form uses the default
 * name and no parent, and the other passes parent, name and parameters to the matching
 * constructor.
 */
package jetbrains.charisma.customfields.simple.integer;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class IntegerEditor_HtmlTemplateFactory implements ITemplateFactory {
	public TemplateComponent create() {
		return new IntegerEditor_HtmlTemplateComponent();
	}

	public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
		return new IntegerEditor_HtmlTemplateComponent(parent, name, params);
	}
}
