/*
 * Builds a default name for a new bundle from a localized template that combines the project name
 * with an element name. It then makes the name unique among all "Bundle" entities by appending 1,
 * 2, … until no bundle already has it. The element name comes from the existing bundle when one is
 * given, and otherwise from the field prototype's name.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import jetbrains.charisma.persistence.customfields.AbstractCustomFieldPrototypeImpl;
import jetbrains.charisma.smartui.keyword.PluralUtil;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.api.l10n.LocalizationService;
import jetbrains.youtrack.core.persistent.IssueFolderImpl;

public class UniqueBundleNameUtil {
  private UniqueBundleNameUtil() {
  }

  public static String generateUniqueBundleName(Entity projectCustomField, Entity bundle) {
    // Resolves the project, and the prototype's display name through its registered handler, from
    // the project custom field.
    return generateUniqueBundleName(AssociationSemantics.<Entity>getToOne(projectCustomField, "project"),
        ((AbstractCustomFieldPrototypeImpl) DnqUtils.<AbstractCustomFieldPrototypeImpl>getPersistentClassInstance(AssociationSemantics.<Entity>getToOne(projectCustomField, "prototype"), "AbstractCustomFieldPrototype")).getNamePresentation(AssociationSemantics.<Entity>getToOne(projectCustomField, "prototype")),
        bundle);
  }

  public static String generateUniqueBundleName(Entity project, String prototypeName, Entity bundle) {
    // A null bundle means the name is derived from the prototype; otherwise the given bundle's own
    // name is reused.
    String elementsName = EntityOperations.equals(bundle, null) ? nameFromPrototype(prototypeName) : (String) PrimitiveAssociationSemantics.get(bundle, "name", String.class, null);
    // A project without a name falls back to IssueFolderImpl.getNullName() in the template.
    return generateUniqueName(ServiceLocator.<Localizer>getBean("localizer").localizedMsg("UniqueBundleNameUtil.new_bundle_for_project_template",
        PrimitiveAssociationSemantics.get(project, "name", String.class, IssueFolderImpl.getNullName()),
        elementsName));
  }

  public static String nameFromPrototype(String prototypeName) {
    // In the default locale the first plural form of the prototype name is used; other locales
    // keep the name unchanged.
    return ServiceLocator.<LocalizationService>getBean("localizationController").isDefaultLocale() ? PluralUtil.getPlurals(prototypeName)[0] : prototypeName;
  }

  public static String generateUniqueName(String name) {
    return generateUniqueName(new StringBuilder(name));
  }

  /**
   * Tries the base name first, then base+1, base+2 and so on, cutting the builder back to its
   * original length before each append. If "Builds" and "Builds1" both exist, the result is
   * "Builds2". There is one query per candidate and no upper bound on the loop.
   */
  private static String generateUniqueName(StringBuilder name) {
    int originalLen = name.length();
    String generatedName = name.toString();
    int index = 1;
    while (!isUniqueName(generatedName)) {
      name.setLength(originalLen);
      name.append(index++);
      generatedName = name.toString();
    }

    return name.toString();
  }

  private static boolean isUniqueName(String name) {
    // A name counts as unique only if no "Bundle" entity has it, so the check is not limited to
    // one project.
    return QueryOperations.isEmpty(QueryOperations.query(null, "Bundle", new PropertyEqual("name", name)));
  }
}
