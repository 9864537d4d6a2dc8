/*
 * Factory that builds EditBuildDialog_HtmlTemplateComponent instances, either standalone with the
 * default template name or attached to a parent component with a given name and parameters.
 */
package jetbrains.charisma.customfields.complex.build;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

/*
 * TemplateFactory for EditBuildDialog
 */
public class EditBuildDialog_HtmlTemplateFactory implements ITemplateFactory {


    @Override
    public TemplateComponent create() {
        return new EditBuildDialog_HtmlTemplateComponent();
    }

    /**
     * The parent, template name and parameters go unchanged to the matching component constructor.
     */
    @Override
    public TemplateComponent create(final TemplateComponent templateComponent, final String templateName, final Map<String, Object> templateParameters) {
        return new EditBuildDialog_HtmlTemplateComponent(templateComponent, templateName, templateParameters);
    }

}
