// Stand-in for the host's custom-field API (jetbrains.youtrack.api.customfields): a supplied field whose bundle
// values are translated with the server's locale. A Java interface: implementations override getValues(),
// callers read .values.
package jetbrains.youtrack.api.customfields;

import jetbrains.youtrack.api.l10n.TranslatableEnum;

public interface TranslatableBundleValuesProvider {
  Iterable<TranslatableEnum> getValues();
}
