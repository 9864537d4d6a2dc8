/*
 * Decides whether a version field lists released versions before unreleased ones, by looking at
 * the name of the field's prototype.
 */
package jetbrains.charisma.customfields.complex.version;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.exodus.entitystore.Entity;

public class CheatPredefinedVersions {
    public CheatPredefinedVersions() {
    }

    public static boolean showReleasedVersionsFirst(final Entity field) {
        final String prototypeName = ((String) PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(field, "prototype"), "name", String.class, null));
        // The prefix test ignores case, so a prototype named "Affected versions" gives true and
        // "Fix versions" gives false.
        return prototypeName.toLowerCase().startsWith("affect");
    }
}
