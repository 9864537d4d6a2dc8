/*
 * Renders a multi-value build custom field as HTML. When the MultiBundleFieldWrapper in the
 * "wrapper" template parameter holds values, an anchor span wraps one div per value. Each div is
 * titled with a localized field-name/presentation message, coloured by the field's color class,
 * and followed by the output of every registered build decorator. With no values, a single span
 * shows only the wrapper's presentation text. The before-render handler stores that presentation
 * in a field that renderTemplate then reads. onEnter makes sure "isWriteAccessible" is present,
 * and the first flag decides where ", " separators go between values.
 */
package jetbrains.charisma.customfields.complex.build;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.customfields.complex.common.FieldImpl;
import jetbrains.charisma.customfields.complex.common.MultiBundleFieldWrapper;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class MultiBuildDecorators_HtmlTemplateComponent extends TemplateComponent {

  /**
   * True until the first value div has been written, so ", " is emitted only between values.
   * initTemplateProperties sets it to true, and renderTemplate sets it back to true after its
   * loop.
   */
  private boolean first;

  /**
   * Presentation text of the wrapper, filled in by the before-render handler. It is used in each
   * value's title and as the whole content of the empty-value span.
   */
  private String presentation;

  public MultiBuildDecorators_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public MultiBuildDecorators_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public MultiBuildDecorators_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public MultiBuildDecorators_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * These two constructors have no parent or name and use the fixed template name
   * "MultiBuildDecorators".
   */
  public MultiBuildDecorators_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "MultiBuildDecorators", templateParameters);
  }

  public MultiBuildDecorators_HtmlTemplateComponent() {
    super(null, null, "MultiBuildDecorators");
  }

  @Override
  protected void initEventHandlers() {
    // Reads the wrapper's presentation into the presentation field. A missing "wrapper" parameter
    // makes getPresentation fail with a NullPointerException here.
    beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {

      @Override
      public void invoke(TBuilderContext builderContext) {
        MultiBuildDecorators_HtmlTemplateComponent.this.presentation = ((MultiBundleFieldWrapper) MultiBuildDecorators_HtmlTemplateComponent.this.getTemplateParameters().get("wrapper")).getPresentation();
      }
    };
  }

  @Override
  protected void initTemplateProperties() {

    first = true;
  }

  @Override
  protected void onEnter() {
    // A missing access flag becomes false, so values render with the "disabled" class unless the
    // caller passes true. renderTemplate casts this value to Boolean and unboxes it.
    if (getTemplateParameters().get("isWriteAccessible") == null) {
      getTemplateParameters().put("isWriteAccessible", false);
    }
  }

  @Override
  protected void renderTemplate(Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // A non-empty value sequence takes the list branch. An empty one falls to the else branch,
    // which shows only the presentation text.
    if (!(QueryOperations.isEmpty(((MultiBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getValue()))) {
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" cn=\"");
      // The cn attribute carries the ref path of "buildContentAnchor" and the id its full labeled
      // input name, both naming the same anchor.
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildContentAnchor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildContentAnchor"))));
      builderContext.append("\"");
      builderContext.append(">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      // The wrapper's values are turned into a list sequence and each entry is cast to Entity.
      for (Iterator iterator = Sequence.fromIterable(((MultiBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getValue()).toListSequence().iterator(); iterator.hasNext();) {
        Entity item = (Entity) iterator.next();
        builderContext.appendIndent();
        // Example: for values A, B, C the output is A, then ", " B, then ", " C, because first is
        // true only while A is written.
        if (!(first)) {
          builderContext.append(HtmlStringUtil.html(", "));
        }
        builderContext.append("<div");
        builderContext.append(" title=\"");
        // The title is the localized "MultiBuildDecorators.{0}_{1}" message, with the HTML-escaped
        // field name and presentation as its two arguments. The finished message is escaped again
        // for the attribute.
        builderContext.append(HtmlStringUtil.html(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("MultiBuildDecorators.{0}_{1}", builderContext, HtmlStringUtil.html(((MultiBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getFieldNamePresentation()), HtmlStringUtil.html(presentation))));
        builderContext.append("\"");
        builderContext.append(" class=\"attribute buildField ");
        // The "disabled" class is added when isWriteAccessible is false. A non-Boolean value here
        // would fail the cast.
        if (!((Boolean) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("isWriteAccessible"))) {
          builderContext.append("disabled");
        }
        builderContext.append(" ");
        // The color class is taken from the first value of the wrapper, not from the current item,
        // so every div gets the same color. It comes from the "Field" persistent class of that
        // first entity.
        builderContext.append(((FieldImpl) DnqUtils.getPersistentClassInstance(QueryOperations.getFirst(((MultiBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getValue()), "Field")).getMyColor(QueryOperations.getFirst(((MultiBundleFieldWrapper) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("wrapper")).getValue())));
        builderContext.append("\"");
        builderContext.append(">");
        // The visible text is the item's "name" property, HTML-escaped.
        builderContext.append(HtmlStringUtil.html(PrimitiveAssociationSemantics.get(item, "name", String.class, null)));
        // Each decorator from the "buildDecorators" bean appends its markup for this item, in list
        // order, inside the div after the name. Decorator output is appended without escaping.
        for (BuildDecorator buildDecorator : ((BuildDecorators) ServiceLocator.getBean("buildDecorators")).getBuildDecorators()) {
          builderContext.appendIndent();
          builderContext.append(buildDecorator.decorate(item));
          builderContext.appendNewLine();
        }
        builderContext.append("</div>");
        // After the first div is written, the following values get a leading separator.
        first = false;
        builderContext.appendNewLine();
      }
      // The caret icon follows the last value, inside the anchor span.
      builderContext.append("<span class=\"ring-font-icon ring-font-icon_caret-down\"></span>");
      builderContext.appendNewLine();
      // Resetting the flag means the next render again writes no separator before its first value.
      this.first = true;
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</span>");
      builderContext.appendNewLine();
    } else {
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("buildContentAnchor"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("buildContentAnchor"))));
      builderContext.append("\"");
      // In the empty case the class has only "attribute" and the optional "disabled", with no
      // buildField or color class.
      builderContext.append(" class=\"attribute ");
      if (!((Boolean) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("isWriteAccessible"))) {
        builderContext.append("disabled");
      }
      builderContext.append("\"");
      builderContext.append(">");
      builderContext.append(HtmlStringUtil.html(this.presentation));
      builderContext.append("</span>");
      builderContext.appendNewLine();
    }
  }
}
