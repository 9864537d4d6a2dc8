// Stand-in for the webr template runtime (jetbrains.mps.webr.runtime.templateComponent): a component of the legacy
// HTML UI. The templates are not in the build; the field wrappers only pass a component on to bundle dialogs.
package jetbrains.mps.webr.runtime.templateComponent;

public abstract class TemplateComponent {
}
