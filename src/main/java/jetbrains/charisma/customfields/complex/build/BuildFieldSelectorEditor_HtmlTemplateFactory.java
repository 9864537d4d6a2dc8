/*
 * Factory that builds BuildFieldSelectorEditor_HtmlTemplateComponent instances, either with
 * default settings or attached to a parent component under a given template name and parameters.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

/*
 * TemplateFactory for BuildFieldSelectorEditor
 */
public class BuildFieldSelectorEditor_HtmlTemplateFactory implements ITemplateFactory {


    @Override
    public TemplateComponent create() {
        return new BuildFieldSelectorEditor_HtmlTemplateComponent();
    }

    /**
     * The parent, name and parameters go straight to the matching component constructor.
     */
    @Override
    public TemplateComponent create(final TemplateComponent templateComponent, final String templateName, final Map<String, Object> templateParameters) {
        return new BuildFieldSelectorEditor_HtmlTemplateComponent(templateComponent, templateName, templateParameters);
    }

}
